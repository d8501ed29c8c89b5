/*
 * Reads fixed-length data from a stream under a timeout and opens TCP connections, turning
 * connection failures into DaoException with a user-facing message. It also closes streams and
 * sockets while ignoring errors. readInteger builds on readNBytes, which polls available() instead
 * of blocking, so its own deadline governs how long a read may stall.
 */
package pl.zennonex.xmag.util;

import android.content.Context;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.exception.DaoException;

public class SocketUtils {

    /**
     * Length of the prefix read by readInteger and decoded by ConversionUtils.getIntFromByteArray
     * from index 0.
     */
    private static final int INTEGER_BYTE_SIZE = 4;
    /**
     * Reads a 4-byte integer from the input stream into the buffer. Waits up to timeout milliseconds.
     *
     * @return the integer read from the stream.
     * @throws IOException if an I/O error occurs or the timeout is reached.
     */
    public static int readInteger(InputStream inputStream, int read_timeoutMillis, byte[] buffer) throws IOException {

        // The buffer must hold at least four bytes; its first four are overwritten and then
        // decoded.
        readNBytes(inputStream, buffer, 0, INTEGER_BYTE_SIZE, read_timeoutMillis);
        return ConversionUtils.getIntFromByteArray(buffer, 0);
    }

    public static void readNBytes(InputStream inputStream, byte[] buffer, int offset, int length, int readTimeoutMillis) throws IOException {
        // The first deadline counts from entry, so with a timeout of 500 and no data arriving,
        // SocketTimeoutException is thrown about 500 ms later.
        long disconnectTime = SystemClock.elapsedRealtime() + readTimeoutMillis;

        int it;
        int bytesRead = 0;
        // Loops without sleeping, checking available() on each pass until length bytes have been
        // stored from buffer[offset] onward.
        while (bytesRead < length) {
            int available = inputStream.available();
            if (available > 0) {
                // Read only what is available, so the read doesn't block; the timeout restarts after each read.
                available = (available > length - bytesRead ? length - bytesRead : available);
                it = inputStream.read(buffer, offset + bytesRead, available);
                bytesRead += it;

                // Zero means no deadline is set, so the next empty poll starts a fresh full
                // timeout.
                disconnectTime = 0;
            } else {
                if (disconnectTime == 0) {
                    disconnectTime = SystemClock.elapsedRealtime() + readTimeoutMillis;
                } else if (disconnectTime < SystemClock.elapsedRealtime()) {
                    throw new SocketTimeoutException();
                }
            }
        }
    }

    /**
     * Connects to the server specified by the IP address or Host. Throws DaoException in case of problem.
     */
    public static Socket getSocket(Context context, String address, int port, int connectTimeoutMillis,
                                   int readTimeoutMillis) throws DaoException {
        String message = context.getString(R.string.server_connection_failed);
        try {
            Socket socket;
            InetSocketAddress ipAddress = new InetSocketAddress(address, port);
            socket = new Socket();
            // The timeout is set before connect and replaced afterwards, so connect uses
            // connectTimeoutMillis and later reads use readTimeoutMillis.
            socket.setSoTimeout(connectTimeoutMillis);
            socket.connect(ipAddress, connectTimeoutMillis);
            socket.setSoTimeout(readTimeoutMillis);
            return socket;
        } catch (SocketException e) {
            // The errno name in the exception text picks the message. The checks run in this order
            // and the first match wins; text with none of them keeps the generic
            // server_connection_failed message.
            if (e.toString().contains("EHOSTUNREACH"))
                message = context.getString(R.string.err_host_unreach, address);
            else
                if (e.toString().contains("ENETUNREACH"))
                    message = context.getString(R.string.err_net_unreach);
                else
                    if (e.toString().contains("ECONNREFUSED"))
                        message = context.getString(R.string.err_conn_refused) + " " + context.getString(R.string.err_conn_refused_tip);
                    else
                        if (e.toString().contains("EACCES"))
                            message = context.getString(R.string.err_no_net_access_permission);

            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, message, 0);
        } catch (SocketTimeoutException e) {
            message = context.getString(R.string.err_no_response_from_server, address);
            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, message, 0);
        } catch (Exception e) {
            // Covers every other failure, such as an unresolved host name or a port outside
            // 0-65535, with the generic message.
            throw new DaoException(DaoException.ErrorType.CONNECTION_ERROR, message, 0);
        }
    }

    /**
     * A null stream is accepted and ignored.
     */
    public static void closeStreamQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeSocketQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {

            }
        }
    }
}
