/*
 * Sends raw bytes to a printer over a Bluetooth RFCOMM socket opened to the device with the given
 * MAC address. connect opens the socket once and keeps it for later sends, and sendCommand writes
 * to its stream, so connect must succeed first. disconnect closes both and resets them, so a later
 * connect opens a new socket.
 */
package pl.zennonex.xmag.printer.datalink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import pl.zennonex.xmag.util.SocketUtils;

public class BluetoothDataLink implements PrinterDataLink {
    private BluetoothSocket mSocket;
    /**
     * The well-known Serial Port Profile UUID, used to reach the printer's serial service.
     */
    private final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String mMac;
    private OutputStream mOutputStream;

    public BluetoothDataLink(String mac) {
        mMac = mac;
    }

    @Override
    public boolean connect() throws IOException {
        if (mSocket == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            if (adapter == null) {
                // No Bluetooth hardware: connect reports failure without throwing.
                return false;
            }

            BluetoothDevice device = adapter.getRemoteDevice(mMac);
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
            try {
                socket.connect();
                mOutputStream = socket.getOutputStream();
            } catch (IOException e) {
                SocketUtils.closeStreamQuietly(socket);
                mOutputStream = null;
                throw e;
            }
            // Stored only after a successful connect, so isConnected stays false when connecting
            // fails.
            mSocket = socket;
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return mSocket != null;
    }

    @Override
    public void disconnect() {
        SocketUtils.closeStreamQuietly(mOutputStream);
        SocketUtils.closeStreamQuietly(mSocket);
        mOutputStream = null;
        mSocket = null;
    }

    @Override
    public void sendCommand(byte[] data) throws IOException {
        // The stream is null until connect succeeds, so this throws NullPointerException if called
        // earlier.
        mOutputStream.write(data);
    }
}
