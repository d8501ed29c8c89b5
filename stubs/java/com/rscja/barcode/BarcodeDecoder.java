// Stand-in for the Chainway barcode SDK's BarcodeDecoder (device only). simulateScan(code) plays the
// engine reading a code: delivered to the decode callback at once if a scan is running, else at the
// next startScan().
package com.rscja.barcode;

import android.content.Context;

public class BarcodeDecoder {
    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity entity);
    }

    private DecodeCallback mCallback;
    private boolean mOpen;
    private boolean mScanning;
    private String mPending;

    BarcodeDecoder() {}

    public boolean open(Context context) {
        mOpen = true;
        return true;
    }

    public void close() {
        mOpen = false;
        mScanning = false;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mCallback = callback;
    }

    public void startScan() {
        if (mOpen) {
            mScanning = true;
            deliver();
        }
    }

    public void stopScan() {
        mScanning = false;
    }

    public static void simulateScan(String code) {
        BarcodeDecoder decoder = BarcodeFactory.getInstance().getBarcodeDecoder();
        decoder.mPending = code;
        decoder.deliver();
    }

    private void deliver() {
        if (mScanning && mPending != null && mCallback != null) {
            String code = mPending;
            mPending = null;
            mScanning = false;
            mCallback.onDecodeComplete(new BarcodeEntity(1, code));
        }
    }
}
