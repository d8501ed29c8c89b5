/*
 * Sends printer bytes over a Bluetooth RFCOMM socket to the device with the given hardware
 * address. connect opens the socket once and keeps it, and a non-null mSocket is what marks the
 * link as connected. sendCommand writes to the stream taken at connect, and disconnect closes both
 * and clears them, so a later connect opens a new socket.
 */
package pl.com.ixvovo.xmag_label_printer.datalink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDataLink extends PrinterDataLink {
    private final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String mMac;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public BluetoothDataLink(String mac) {
        mMac = mac;
    }

    @Override
    public boolean connect() throws IOException {
        if (mSocket == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            if (adapter == null) {
                return false;
            }

            BluetoothDevice device = adapter.getRemoteDevice(mMac);
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_UUID);
            try {
                socket.connect();
                mOutputStream = socket.getOutputStream();
            } catch (IOException e) {
                closeStreamQuietly(socket);
                throw e;
            }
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
        closeStreamQuietly(mOutputStream);
        closeStreamQuietly(mSocket);

        mOutputStream = null;
        mSocket = null;
    }

    @Override
    public void sendCommand(byte[] bytes) throws IOException {
        mOutputStream.write(bytes);
    }
}
