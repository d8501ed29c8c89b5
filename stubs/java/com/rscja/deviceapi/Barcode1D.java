// Stand-in for the Chainway device SDK's 1D barcode reader (device only). scan() waits for a code
// until stopScan(); simulateScan(code) plays the engine reading a code, at once if a scan is
// running, else at the next scan().
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class Barcode1D {
    private static Barcode1D sInstance;

    private String mPending;
    private boolean mScanning;

    private Barcode1D() {}

    public static synchronized Barcode1D getInstance() throws ConfigurationException {
        if (sInstance == null)
            sInstance = new Barcode1D();
        return sInstance;
    }

    public boolean open() {
        return true;
    }

    public synchronized void close() {
        stopScan();
    }

    /** Blocks until a code is read or the scan is stopped; a stopped scan gives "". */
    public synchronized String scan() {
        mScanning = true;
        try {
            while (mScanning && mPending == null)
                wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String code = mPending;
        mPending = null;
        mScanning = false;
        return code == null ? "" : code;
    }

    public synchronized void stopScan() {
        mScanning = false;
        notifyAll();
    }

    public static void simulateScan(String code) throws ConfigurationException {
        Barcode1D reader = getInstance();
        synchronized (reader) {
            reader.mPending = code;
            reader.notifyAll();
        }
    }
}
