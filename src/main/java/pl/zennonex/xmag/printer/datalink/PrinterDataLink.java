package pl.zennonex.xmag.printer.datalink;

import java.io.IOException;

/**
 * Byte transport to a printer. sendCommand expects a prior successful connect.
 */
public interface PrinterDataLink {
    boolean connect() throws IOException;
    boolean isConnected();
    void disconnect();
    void sendCommand(byte[] data) throws IOException;
}
