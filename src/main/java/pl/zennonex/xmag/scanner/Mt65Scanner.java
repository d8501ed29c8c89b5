/*
 * Adapts the ScanManager-driven scanner to the Scanner interface by having the scanner broadcast
 * its results and listening for that broadcast. startListener picks an output mode and registers
 * one BarcodeDataReceiver on the stored context. The receiver decodes each result as GBK text and
 * hands it to the listener, and stopListener unregisters it. The receiver field doubles as the
 * "listening" flag, so start is ignored while listening and stop is ignored while stopped.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.nlscan.android.scan.ScanManager;

import pl.zennonex.xmag.BarcodeInfo;

/**
 * Newland MT65 scanner implementation
 */
public class Mt65Scanner implements Scanner {

    static final String ENCODING = "GBK";

    private ScanManager mScanManager;
    private BarcodeDataReceiver mBarcodeDataReceiver;
    private Context mContext;

    Mt65Scanner(Context context) {
        mScanManager = ScanManager.getInstance();
        mContext = context;
    }

    public static boolean isScannerOn() {
        ScanManager scanManager = ScanManager.getInstance();
        // Reports a scanner when the manager knows either a model name or a type other than -1.
        return scanManager.getScannerModel() != null || scanManager.getScannerType() != -1;
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second start while registered is ignored, including its new listener, so stop must run
        // first to swap listeners.
        if (mBarcodeDataReceiver == null) {
            // Mode 3 is used from API level 22 up and on the device whose serial equals this
            // string; other devices below level 22 get mode 2.
            int outputMode = Build.VERSION.SDK_INT < 22 &&
                    !"MT6550-2U-5J00197".equals(Build.SERIAL) ? 2 : 3;
            mScanManager.setOutpuMode(outputMode);
            mBarcodeDataReceiver = new BarcodeDataReceiver(listener);
            IntentFilter filter = new IntentFilter("com.android.action.SEND_SCAN_RESULT");
            mContext.registerReceiver(mBarcodeDataReceiver, filter);
        }
    }

    @Override
    public void stopListener() {
        // Guarded so a second stop does not call unregisterReceiver on a receiver that is no
        // longer registered, which Android rejects.
        if (mBarcodeDataReceiver != null) {
            mContext.unregisterReceiver(mBarcodeDataReceiver);
            mBarcodeDataReceiver = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns whatever the manager reports.
        return enable ? mScanManager.enableBeep() : mScanManager.disableBeep();
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return mScanManager.setScanPromptVibrateEnable(enable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Always false, so key events pass on to the next handler.
        return false;
    }

    /**
     * Receives broadcasted barcode and notifies listener
     */
    private class BarcodeDataReceiver extends BroadcastReceiver {

        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] barcode = intent.getByteArrayExtra("scan_result_one_bytes");
            if (barcode != null) {
                try {
                    // Decoding failures and exceptions from the listener are printed and dropped,
                    // and empty strings never reach the listener.
                    String barcodeStr = new String(barcode, ENCODING);
                    if (!barcodeStr.isEmpty())
                        mListener.onReceiveBarcode(new BarcodeInfo(barcodeStr, mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
