/*
 * Drives the platform android.device.ScanManager. One static manager is opened on first use, set
 * to output mode 0, and shared by all instances, while each instance registers its own receiver
 * for the decode broadcast. The action comes from the manager's parameters, with a default as
 * fallback. A static count of instances holding a listener decides when stopListener stops
 * decoding, closes the scanner and drops the manager. Barcodes arrive as a byte array plus a
 * length extra; beep and vibration go to the shared manager and report false while none is open.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

public class UnitechScanner implements Scanner {
    private Context mContext;
    private BarcodeScannerListener mListener;
    private BroadcastReceiver mScanReceiver;

    /**
     * Number of instances holding a non-null listener; it decides when the shared manager is
     * closed.
     */
    private static int sNumListeners;
    private static ScanManager sScanManager;

    public UnitechScanner(Context context) {
        mContext = context;
    }

    /**
     * The manager is stored only after setup finishes, so if opening throws it stays null and the
     * next start tries again.
     */
    private static void initalizeScanner() {
        if (sScanManager == null) {
            ScanManager manager = new ScanManager();
            manager.getScannerState();
            manager.openScanner();
            manager.switchOutputMode(0);
            sScanManager = manager;
        }
    }

    @Override
    public void startListener(BarcodeScannerListener barcodeScannerListener) {
        mListener = barcodeScannerListener;
        // A null listener still gets a receiver registered, but it is not counted.
        if (mListener != null)
            sNumListeners++;

        try {
            initalizeScanner();
            IntentFilter filter = getIntentFilter();
            mScanReceiver = new BarcodeDataReceiver();
            if (Build.VERSION.SDK_INT >= 26) {
                mContext.registerReceiver(mScanReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mScanReceiver, filter);
            }
        } catch (RuntimeException e) {
            Log.e("UnitechScanner", "Failed to start scanner listener", e);
            // Undoing the count here keeps a later stopListener from lowering it a second time.
            if (mListener != null) {
                mListener = null;
                sNumListeners--;
            }
            // Cleared so stopListener does not unregister a receiver that was never registered.
            mScanReceiver = null;
        }
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        String tmp = "";
        int[] p = new int[]{
                200000,
                200002
        };
        // The first returned string is used as the broadcast action.
        String[] s = sScanManager.getParameterString(p);
        // Falls back to the default action when the result is null, its first entry is null, or it
        // is empty.
        if (s != null && s[0] != null && !s[0].equals(tmp)) {
            filter.addAction(s[0]);
        } else {
            filter.addAction("android.intent.ACTION_DECODE_DATA");
        }
        return filter;
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            sNumListeners--;
        }
        // This check runs even when this instance was never counted, so any stop made while the
        // count is 0 closes an open manager.
        if (sNumListeners == 0 && sScanManager != null) {
            sScanManager.stopDecode();
            sScanManager.closeScanner();
            sScanManager = null;
        }
        // Each instance removes its own receiver, whatever the count.
        if (mScanReceiver != null) {
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        if (sScanManager == null)
            return false;
        else if (enable)
            sScanManager.setBeep();
        else
            sScanManager.setUnBeep();
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        if (sScanManager == null)
            return false;
        else if (enable)
            sScanManager.setVibrate();
        else
            sScanManager.setUnVibrate();
        return true;
    }

    public static boolean isScannerOn() {
        // A match on either the manufacturer or the brand is enough, ignoring case.
        return "UNITECH".equalsIgnoreCase(Build.MANUFACTURER) || "UNITECH".equalsIgnoreCase(Build.BRAND);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private class BarcodeDataReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            byte[] barcode = intent.getByteArrayExtra("barcode");
            int barcodeLen = intent.getIntExtra("length", 0);
            // Missing arrays and lengths outside 0 to the array size are rejected. A 12-byte array
            // with length 8 yields its first 8 bytes; a missing length gives 0 and so an empty
            // string, which is still passed on.
            if (barcode == null || barcodeLen < 0 || barcodeLen > barcode.length)
                return;

            // Decoded with the platform default charset.
            String barcodeStr = new String(barcode, 0, barcodeLen);
            mListener.onReceiveBarcode(barcodeStr);
        }
    }
}
