/*
 * Sends printer bytes over a TCP socket to a host and port. connect opens the socket once, and
 * sendCommand writes and then closes it. Each send therefore needs its own connect, and
 * isConnected is false afterwards.
 */
package pl.com.ixvovo.xmag_label_printer.datalink;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class IpDataLink extends PrinterDataLink {
    private String mIp;
    private int mPort;
    private int mTimeout;

    private Socket mSocket;
    private OutputStream mOutputStream;

    public IpDataLink(String ip, int port, int timeout) {
        mIp = ip;
        mPort = port;
        mTimeout = timeout;
    }

    @Override
    public boolean connect() throws IOException {
        if (mSocket == null) {
            mSocket = new Socket();
            mSocket.setSoTimeout(mTimeout);

            try {
                mSocket.connect(new InetSocketAddress(mIp, mPort), mTimeout);
                mOutputStream = mSocket.getOutputStream();
            } catch (IOException e) {
                closeSocketQuietly(mSocket);
                mSocket = null;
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
        closeStreamQuietly(mOutputStream);
        closeSocketQuietly(mSocket);

        mOutputStream = null;
        mSocket = null;
    }

    @Override
    public void sendCommand(byte[] bytes) throws IOException {
        mOutputStream.write(bytes);
        disconnect();
    }
}
