/*
 * Stand-in for the toy helicopter, the device at the far end of the app's Bluetooth link. It is
 * not the aircraft's firmware: it speaks the helicopter's side of the packets exactly as the app's
 * BluetoothReader and BluetoothChat.sendChannels read and write them, over Robolectric's
 * ShadowBluetoothSocket streams of the socket that the app opened (BluetoothChat.socket).
 *
 * A packet is 0x55, a length byte (the bytes from the third up to the last), 0x00, the command,
 * a two-byte sequence, the rest, and a checksum that makes bytes 1..last sum to 0 mod 256.
 */
package helicopter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.talsarix.android.iSuperHeli.BluetoothChat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Helicopter extends Thread {

    /** One control frame as the helicopter decodes it. */
    public static final class Frame {
        public final int counter;
        public final int pitch;
        public final int roll;
        public final int throttle;

        Frame(int counter, int pitch, int roll, int throttle) {
            this.counter = counter;
            this.pitch = pitch;
            this.roll = roll;
            this.throttle = throttle;
        }

        @Override
        public String toString() {
            return String.format("frame %02d pitch %d roll %d throttle %d", counter, pitch, roll, throttle);
        }
    }

    /** Nine characters; the app inverts roll when characters 4..8 read S107. */
    private final String modelName;

    public final List<Frame> frames = new CopyOnWriteArrayList<>();
    /** Commands of every packet that the app wrote, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();
    public final AtomicInteger badChecksums = new AtomicInteger();
    public final AtomicInteger credits = new AtomicInteger();
    /** While false, received frames earn no further credit. */
    public volatile boolean granting = true;

    private volatile boolean flying = true;
    private volatile BluetoothSocket link = null;
    private int sequence = 0;

    public Helicopter(String modelName) {
        super("helicopter");
        this.modelName = modelName;
        setDaemon(true);
    }

    /** Powers the helicopter off: the link drops and the thread ends. */
    public void land() {
        flying = false;
        BluetoothSocket socket = link;
        if (socket != null) {
            try {
                shadowOf(socket).getOutputStreamSink().close();
                shadowOf(socket).getInputStreamFeeder().close();
            } catch (IOException ignored) {
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        BluetoothSocket last = null;
        while (flying) {
            BluetoothSocket socket = BluetoothChat.socket;
            if (socket == null || socket == last || !socket.isConnected()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            last = socket;
            link = socket;
            try {
                serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            } catch (IOException e) {
                // the link is gone; wait for the app's next socket
            }
        }
    }

    private void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        sequence = 0;
        send(toApp, 0x38);
        await(fromApp, 0x02);
        send(toApp, 0x4B);
        await(fromApp, 0x4C);
        byte[] name = modelName.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] info = new byte[3 + name.length];
        info[1] = 0x02;
        info[2] = 0x07;
        System.arraycopy(name, 0, info, 3, name.length);
        send(toApp, 0x39, info);
        await(fromApp, 0x3A);
        send(toApp, 0x3B);
        await(fromApp, 0x14);
        for (int i = 1; i <= 7; i++) {
            send(toApp, 0x15);
            await(fromApp, i < 7 ? 0x02 : 0x17);
        }
        send(toApp, 0x18);
        await(fromApp, 0x19);
        // bytes 4..7 go into every control frame: the sequence, whose second byte is where the
        // frame counter starts, and two bytes of the helicopter's channel
        send(toApp, 0x42, new byte[] {0x00, 0x01});
        await(fromApp, 0x02);
        while (flying) {
            byte[] packet = read(fromApp);
            if (packet[3] == 0x43 && packet.length == 12) {
                Frame frame = new Frame(decimal(packet[5]), packet[8] & 0xFF, packet[9] & 0xFF, packet[10] & 0xFF);
                frames.add(frame);
                if (granting) {
                    credits.incrementAndGet();
                    send(toApp, 0x41);
                }
            }
        }
    }

    /** Reads the app's packets until one with the given command arrives. */
    private void await(InputStream fromApp, int command) throws IOException {
        while ((read(fromApp)[3] & 0xFF) != command) {
        }
    }

    /** Reads one whole packet by its length byte and checks its checksum. */
    private byte[] read(InputStream in) throws IOException {
        int start;
        while ((start = in.read()) != 0x55) {
            if (start < 0) {
                throw new IOException("link closed");
            }
        }
        int length = in.read();
        if (length < 0) {
            throw new IOException("link closed");
        }
        byte[] packet = new byte[length + 3];
        packet[0] = 0x55;
        packet[1] = (byte) length;
        for (int i = 2; i < packet.length; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("link closed");
            }
            packet[i] = (byte) b;
        }
        int sum = 0;
        for (int i = 1; i < packet.length; i++) {
            sum += packet[i];
        }
        if ((sum & 0xFF) != 0) {
            badChecksums.incrementAndGet();
        }
        received.add(packet[3] & 0xFF);
        return packet;
    }

    private void send(OutputStream out, int command, byte... rest) throws IOException {
        sequence++;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(0x55);
        packet.write(4 + rest.length);
        packet.write(0x00);
        packet.write(command);
        packet.write(bcd(sequence / 100));
        packet.write(bcd(sequence));
        packet.write(rest, 0, rest.length);
        packet.write(0);
        byte[] bytes = packet.toByteArray();
        int sum = 0;
        for (int i = 1; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte) -sum;
        // one write a packet: the app reads each packet with a single read
        out.write(bytes);
        out.flush();
    }

    /** Two decimal digits in one byte, so that the app reads the sequence as a decimal counter. */
    private static int bcd(int value) {
        return ((value / 10) % 10) << 4 | value % 10;
    }

    private static int decimal(byte value) {
        return Integer.parseInt(String.format("%02X", value & 0xFF));
    }
}
