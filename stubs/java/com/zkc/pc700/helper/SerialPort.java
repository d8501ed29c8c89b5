// Stand-in for the zkc helper SDK's serial port to the scan engine (device only). Nothing is opened:
// simulateScan(code) plays the engine writing a code to the port, and getInputStream() reads it.
package com.zkc.pc700.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPort {
    private static final BlockingQueue<byte[]> sIncoming = new LinkedBlockingQueue<>();

    private final InputStream mInputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                byte[] data = sIncoming.take();
                int n = Math.min(length, data.length);
                System.arraycopy(data, 0, buffer, offset, n);
                return n;
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    };

    public SerialPort(String device, int baudRate, int flags) throws IOException {}

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void send_Instruct(byte[] instruction) {}

    public static void simulateScan(String code) {
        sIncoming.add(code.getBytes(StandardCharsets.US_ASCII));
    }
}
