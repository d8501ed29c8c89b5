/*
 * Abstract printer byte transport whose subclasses implement connection handling and raw command
 * sending, sharing helpers that close resources while discarding close failures.
 */
package pl.com.ixvovo.xmag_label_printer.datalink;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

/**
 * Byte transport to a printer. sendCommand expects a prior successful connect.
 */
public abstract class PrinterDataLink {
    public abstract boolean connect() throws IOException;
    public abstract boolean isConnected();
    public abstract void disconnect();
    public abstract void sendCommand(byte[] data) throws IOException;

    /**
     * A null argument is skipped, and any IOException from close is swallowed, so cleanup code
     * needs no try block.
     */
    protected static void closeStreamQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected static void closeSocketQuietly(Socket socket) {
        // Socket is Closeable, so this delegates directly.
        closeStreamQuietly(socket);
    }
}
