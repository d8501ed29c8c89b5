/*
 * Opens TCP connections with separate connect and read timeouts and turns every failure into a
 * DaoException; it also closes sockets while discarding close errors.
 */
package pl.com.ixvovo.xmag_common.util;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DaoException;

public class SocketUtils {
    public static Socket getSocket(final Context context, final String host, final int port, final int connectTimeout, final int readTimeout) throws DaoException {
        Socket socket;
        final String errorMessage = context.getString(R.string.server_connection_failed);
        try {
            socket = new Socket();
            // connect uses its own timeout argument; the socket's read timeout is switched to
            // readTimeout only once the connection is up, so later reads use that value in
            // milliseconds.
            socket.setSoTimeout(connectTimeout);
            socket.connect(new InetSocketAddress(host, port), connectTimeout);
            socket.setSoTimeout(readTimeout);
            return socket;
        } catch (IOException ioe) {
            throw DaoException.inputOutputError(ioe, context, "");
        } catch (Exception e) {
            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, errorMessage, 0, "");
        }
    }

    private static void closeStream(final Closeable stream) throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Each close step has its own try, so a failure getting or closing one stream does not stop
     * the socket itself from being closed; a null socket is a no-op.
     */
    public static void closeSocketQuietly(final Socket socket) {
        if (socket == null) return;
        try {
            closeStream(socket.getInputStream());
        } catch (IOException e) {
            // ignore
        }
        try {
            closeStream(socket.getOutputStream());
        } catch (IOException e) {
            // ignore
        }
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
