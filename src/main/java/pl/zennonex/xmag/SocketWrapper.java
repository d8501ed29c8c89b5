/*
 * Plain holder that bundles a socket with its input and output streams, so SocketSingleton can
 * hand them out and close all three together.
 */
package pl.zennonex.xmag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketWrapper
{
    public Socket mSocket;
    public InputStream mInputStream;
    public OutputStream mOutputStream;

    public SocketWrapper(Socket socket, InputStream inputStream, OutputStream outputStream)
    {
        this.mSocket = socket;
        this.mInputStream = inputStream;
        this.mOutputStream = outputStream;
    }
}
