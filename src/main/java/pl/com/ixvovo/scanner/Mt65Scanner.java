/*
 * Adapts a vendor ScanManager to the Scanner interface: barcodes arrive as broadcasts with action
 * com.android.action.SEND_SCAN_RESULT, whose byte payload is decoded as GBK and handed to the
 * listener. startListener sets the manager's output mode and registers a single receiver, and
 * stopListener unregisters it. The manager may be missing on firmware without getInstance; beep
 * and vibration calls then return false, but the receiver is still registered.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.nlscan.android.scan.ScanManager;

public class Mt65Scanner implements Scanner {
    private Context mContext;
    private ScanManager mScanManager;
    private BarcodeDataReceiver mBarcodeDataReceiver;

    static final String ENCODING = "GBK";

    public Mt65Scanner(Context context) {
        // Catching NoSuchMethodError lets the class load on firmware whose library lacks
        // getInstance; mScanManager then stays null, and each manager call below checks for that.
        try { mScanManager = ScanManager.getInstance(); } catch (NoSuchMethodError e) { }
        mContext = context;
    }

    public static boolean isScannerOn() {
        try {
            ScanManager sm = ScanManager.getInstance();
            // The scanner counts as present if the manager reports a model name or a type other
            // than -1.
            return sm.getScannerModel() != null || sm.getScannerType() != -1;
        } catch (NoSuchMethodError e) {
            // Used when the manager API is missing: the device is matched by the manufacturer and
            // two model strings reported by Build.
            return "Newland".equals(Build.MANUFACTURER) && ("NLS-MT90".equals(Build.MODEL) || "NLS-MT65".equals(Build.MODEL));
        }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // The receiver field doubles as the started flag, so a second call before stopListener
        // keeps the first listener and registers nothing new.
        if (mBarcodeDataReceiver == null) {
            if (mScanManager != null) {
                // Mode 3 is chosen on API 22 or later or on the one listed serial; every other
                // device gets mode 2.
                mScanManager.setOutpuMode(Build.VERSION.SDK_INT >= 22 || "MT6550-2U-5J00197".equals(Build.SERIAL) ? 3 : 2);
            }
            mBarcodeDataReceiver = new BarcodeDataReceiver(listener);
            if (Build.VERSION.SDK_INT >= 26) {
                // Passing RECEIVER_EXPORTED lets broadcasts sent by other apps, such as the
                // scanner service, reach this receiver.
                mContext.registerReceiver(mBarcodeDataReceiver, new IntentFilter("com.android.action.SEND_SCAN_RESULT"), Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mBarcodeDataReceiver, new IntentFilter("com.android.action.SEND_SCAN_RESULT"));
            }
        }
    }

    @Override
    public void stopListener() {
        if (mBarcodeDataReceiver != null) {
            mContext.unregisterReceiver(mBarcodeDataReceiver);
            // Clearing the field lets a later startListener register again.
            mBarcodeDataReceiver = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        if (mScanManager == null) {
            return false;
        }
        return enable ? mScanManager.enableBeep() : mScanManager.disableBeep();
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        if (mScanManager == null) {
            return false;
        }
        return mScanManager.setScanPromptVibrateEnable(enable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed; scans arrive only through the broadcast.
        return false;
    }

    /**
     * Static nested, so it holds no reference to the scanner; its listener is fixed when it is
     * built.
     */
    private static class BarcodeDataReceiver extends BroadcastReceiver {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] array = intent.getByteArrayExtra("scan_result_one_bytes");
            String barcode = null;
            if (array != null)
                try {
                    // If decoding fails the exception is printed and barcode stays null, so the
                    // scan is dropped.
                    barcode = new String(array, ENCODING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Null results and empty strings are not passed on.
            if (barcode != null && !barcode.isEmpty()) {
                mListener.onReceiveBarcode(barcode);
            }
        }
    }
}
