/*
 * Sends raw bytes to a printer over TCP to the given host and port. connect opens the socket once,
 * with the timeout applied to both connecting and reading. sendCommand writes the data and then
 * disconnects, so each send needs a fresh connect.
 */
package pl.zennonex.xmag.printer.datalink;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import pl.zennonex.xmag.util.SocketUtils;

public class IpDataLink implements PrinterDataLink {
    private Socket mSocket;
    private String mIp;
    private OutputStream mOutputStream;
    private int mPort;
    private int mTimeout;

    public IpDataLink(String ip, int port, int timeout) {
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
    }

    @Override
    public boolean connect() throws IOException {
        if (mSocket == null) {
            mSocket = new Socket();
            try {
                mSocket.setSoTimeout(mTimeout);
                mSocket.connect(new InetSocketAddress(mIp, mPort), mTimeout);
                mOutputStream = mSocket.getOutputStream();
            } catch (IOException e) {
                SocketUtils.closeSocketQuietly(mSocket);
                // Cleared so a failed attempt leaves isConnected false and the next connect tries
                // again.
                mSocket = null;
                mOutputStream = null;
                throw e;
            }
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
        SocketUtils.closeSocketQuietly(mSocket);
        mOutputStream = null;
        mSocket = null;

    }

    @Override
    public void sendCommand(byte[] data) throws IOException {
        mOutputStream.write(data);
        // Closing after each write means one connection carries exactly one command.
        disconnect();
    }
}
