// Stand-in for the soft 2D decoder used by Chainway scanners (device only). simulateScan(code) plays
// the engine reading a code: delivered to the scan callback at once if a scan is running, else at
// the next scan().
package com.zebra.adc.decoder;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Barcode2DWithSoft {
    public interface ScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    private static Barcode2DWithSoft sInstance;

    private final Map<Integer, Integer> mParameters = new HashMap<>();
    private ScanCallback mCallback;
    private boolean mOpen;
    private boolean mScanning;
    private String mPending;

    private Barcode2DWithSoft() {}

    public static synchronized Barcode2DWithSoft getInstance() {
        if (sInstance == null)
            sInstance = new Barcode2DWithSoft();
        return sInstance;
    }

    public synchronized boolean open(Context context) {
        mOpen = true;
        return true;
    }

    public synchronized void close() {
        mOpen = false;
        mScanning = false;
    }

    /**
     * Values are only recorded: nothing reads them, so unlike the real decoder no setting changes
     * what is decoded or delivered.
     */
    public synchronized boolean setParameter(int id, int value) {
        mParameters.put(id, value);
        return true;
    }

    public synchronized void setScanCallback(ScanCallback callback) {
        mCallback = callback;
    }

    public void scan() {
        synchronized (this) {
            if (!mOpen)
                return;
            mScanning = true;
        }
        deliver();
    }

    public synchronized void stopScan() {
        mScanning = false;
    }

    public static void simulateScan(String code) {
        Barcode2DWithSoft decoder = getInstance();
        synchronized (decoder) {
            decoder.mPending = code;
        }
        decoder.deliver();
    }

    private void deliver() {
        ScanCallback callback;
        byte[] data;
        synchronized (this) {
            if (!mScanning || mPending == null || mCallback == null)
                return;
            data = mPending.getBytes(StandardCharsets.UTF_8);
            mPending = null;
            callback = mCallback;
        }
        // The symbology argument is always 0 here, whatever the code, while the real decoder
        // reports the type of the code it read.
        callback.onScanComplete(0, data.length, data);
    }
}
