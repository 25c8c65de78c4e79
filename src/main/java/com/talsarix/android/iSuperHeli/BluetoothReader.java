/*
 * Runs the controller side of a Bluetooth link on its own thread. It connects a socket to the
 * chosen device and stores the socket and its streams in BluetoothChat's static fields. It then
 * reads packets forever and answers each one by its command code; every reply is a hex string that
 * is converted to bytes, given a checksum and written at once. Command 42 marks the link
 * connected, and any exception ends the loop and tears the shared objects down.
 */
package com.talsarix.android.iSuperHeli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;

final class BluetoothReader extends Thread {

    final BluetoothChat chat;
    private BluetoothSocket socket = null;
    private BluetoothDevice device = null;

    public BluetoothReader( BluetoothChat chat, BluetoothDevice device ) {
        this.chat = chat;
        this.device = device;
    }

    /**
     * Closes the output stream, the input stream and then the socket, each only if set, but leaves
     * the static fields pointing at the closed objects; the failure path in run also sets them to
     * null.
     */
    public static void closeConnections() {
        if ( BluetoothChat.outputStream != null ) {
            try {
                BluetoothChat.outputStream.close();
            } catch ( IOException ignored ) {
            }
        }

        if ( BluetoothChat.inputStream != null ) {
            try {
                BluetoothChat.inputStream.close();
            } catch ( IOException ignored ) {
            }
        }

        if ( BluetoothChat.socket != null ) {
            try {
                BluetoothChat.socket.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }

    }

    public final void run() {
        try {
            // A failed connect clears the three flags but does not return, so control still
            // reaches the stream setup below.
            BluetoothChat.socket = SocketFactory.createSocket( this.device, 1 );
            BluetoothChat.socket.connect();
        } catch ( IOException e ) {
            BluetoothChat.connected = false;
            BluetoothChat.connecting = false;
            BluetoothChat.bondedConnect = false;
            e.printStackTrace();
        }

        this.socket = BluetoothChat.socket;

        try {
            BluetoothChat.inputStream = this.socket.getInputStream();
            BluetoothChat.outputStream = this.socket.getOutputStream();
        } catch ( Exception e ) {
            BluetoothChat.connected = false;
            BluetoothChat.connecting = false;
            BluetoothChat.bondedConnect = false;
            e.printStackTrace();
        }

        // read returns how many bytes arrived, and that count goes with the buffer to bytesToHex,
        // so each pass handles one read of up to 2048 bytes.
        byte[] buffer = new byte[2048];

        try {
            while( true ) {
                // Each received packet is handled as a hex string: the command code sits at chars 6..8, the sequence at 8..12
                String received = HeliUtils.bytesToHex( buffer, BluetoothChat.inputStream.read( buffer ) );
				String command;
				// Shorter packets get a null code, and "38".equals(null) is false, so they match
				// no branch; for example, the text AABBCCDDEEFF yields command DD and sequence
				// EEFF.
				if( received.length() > 7 ) {
					command = received.substring( 6, 8 );
				} else {
					command = null;
				}
				String sequence;
                if( received.length() > 11 ) {
                    sequence = received.substring( 8, 12 );
                } else {
                    sequence = null;
                }
                String reply = "";
                if( "38".equals(command) ) {
                    reply = "55060002" + sequence + "003800";
                }

				if("4B".equals(command)) {
					reply = "550D004C" + sequence + "000000000000FF73FF48";
				}

				if("39".equals(command)) {
					// Takes the 18 hex characters (9 bytes) after the marker 000207 and decodes
					// them as text, and characters 4 to 8 of that text set rollInverted; for
					// example, a marker at index 20 gives substring(26, 44).
					int markerIndex = received.indexOf("000207");
					String sub = received.substring(markerIndex + 6, markerIndex + 24);
					String deviceName = new String(HeliUtils.hexToBytes(sub));
					if("S107".equals(deviceName.substring(4,8))) {
						BluetoothChat.rollInverted = true;
					} else {
						BluetoothChat.rollInverted = false;
					}

					// The length field after 55 is the measured string's length halved and passed
					// to toHexString: with a four-character sequence that is 104 characters, or 52
					// bytes, which gives 34.
					reply = "55" + Integer.toHexString(("003A" + sequence + "0A0300000003000100040002000104000200040400020005040002000604000200070400020009040004000103000500").length() / 2) + "003A" + sequence + "0A030000000300010004000200010400020004040002000504000200060400020007040002000904000400010300050000";
				}
				if ("3B".equals(command)) {
					// This frame is written before the common reply at the end, so command 3B
					// sends two frames in that order.
					byte[] frame = HeliUtils.appendChecksum(HeliUtils.hexToBytes("5505003C" + sequence + "0000"));
					BluetoothChat.outputStream.write(frame);
					BluetoothChat.outputStream.flush();
					reply = "55040014001000";
				}
				if("15".equals(command)) {
					reply = "55060002" + sequence + "001500";
					// connectPhase counts 15 packets across reads: the first six get the short
					// reply, and the seventh sends an extra frame, replaces the reply and resets
					// the count to 0.
					BluetoothChat.connectPhase += 1;
					if(BluetoothChat.connectPhase == 7) {
						byte[] frame = HeliUtils.appendChecksum(HeliUtils.hexToBytes("55050016" + sequence + "0000"));
						BluetoothChat.outputStream.write(frame);
						BluetoothChat.outputStream.flush();
						reply = "55190017" + sequence + "61ABFDC9FB80471DCE474049C95154CA3B70E15D0100";
						BluetoothChat.connectPhase = 0;
					}
				}
				if ("18".equals(command)) {
					reply = "55050019" + sequence + "0000";
				}

				if("42".equals(command)) {


					// Each byte cast keeps the channel's low 8 bits, which become two hex
					// characters; received needs at least 16 characters, or substring throws and
					// the catch below ends the link.
					byte[] pitchBytes = new byte[]{(byte)BluetoothChat.pitchChannel};
					byte[] rollBytes = new byte[]{(byte)BluetoothChat.rollChannel};
					byte[] motorBytes = new byte[]{(byte)BluetoothChat.mainMotorValue};
					BluetoothChat.commandFrame = (new StringBuffer("55090043")).append(received.substring(8, 16)).append(HeliUtils.bytesToHex(pitchBytes, pitchBytes.length)).append(HeliUtils.bytesToHex(rollBytes, rollBytes.length)).append(HeliUtils.bytesToHex(motorBytes, motorBytes.length)).append("00");
					BluetoothChat.frameCounter=new StringBuffer("00");


					reply = "55060002" + sequence + "004200";
					BluetoothChat.connected = true;
					BluetoothChat.connecting = false;
					BluetoothChat.bondedConnect = false;
					Message message = new Message();
					message.what = StatusHandler.MSG_ACTION_CONNECTED;
					BluetoothChat.messageHandler.sendMessage(message);
				}

				if("41".equals(command)) {
					// No reply is set, so a 41 packet is only counted.
					BluetoothChat.sendCredits+=1;
				}

                if ( !"".equals( reply ) && reply != null ) {
                    byte[] replyBytes = HeliUtils.appendChecksum( HeliUtils.hexToBytes( reply ) );
                    BluetoothChat.outputStream.write( replyBytes );
                    BluetoothChat.outputStream.flush();
                }
            }
        } catch ( Exception e ) {
            // Any failure in reading, parsing or writing lands here, and each shared field is set
            // to null only after its close succeeds.
            Message message = new Message();
            message.what = StatusHandler.MSG_ACTION_CONNECT_FAILED;
            BluetoothChat.messageHandler.sendMessage( message );
            BluetoothChat.connected = false;
            BluetoothChat.connecting = false;
            BluetoothChat.bondedConnect = false;
            if ( BluetoothChat.outputStream != null ) {
                try {
                    BluetoothChat.outputStream.close();
                    BluetoothChat.outputStream = null;
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }
            if ( BluetoothChat.inputStream != null ) {
                try {
                    BluetoothChat.inputStream.close();
                    BluetoothChat.inputStream = null;
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }
            if ( BluetoothChat.socket != null ) {
                try {
                    BluetoothChat.socket.close();
                    BluetoothChat.socket = null;
                } catch ( IOException e1 ) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }
}
