package com.talsarix.android.iSuperHeli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Opens the helicopter's RFCOMM socket on a fixed channel, without an SDP lookup.
 */
final class SocketFactory {

    static BluetoothSocket createSocket( BluetoothDevice device, int channel ) throws IOException {
        try {
            return (BluetoothSocket) device.getClass().getMethod( "createRfcommSocket", int.class ).invoke( device, channel );
        } catch ( InvocationTargetException e ) {
            // The IOException of a switched-off adapter arrives wrapped.
            if ( e.getCause() instanceof IOException ) {
                throw (IOException) e.getCause();
            }
            throw new IOException( e.getCause() );
        } catch ( ReflectiveOperationException e ) {
            throw new IOException( e );
        }
    }
}
