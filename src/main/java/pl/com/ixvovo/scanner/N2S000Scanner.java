/*
 * Reads scans from the ScannerManager singleton: results arrive through a status listener
 * callback, are decoded as GBK, and are posted through a Handler, so the listener runs on the
 * thread that built the scanner. startListener switches the manager's data transfer type to 3 and
 * saves the prior type in a static field, and stopListener restores it when the static listener
 * count reaches zero. The count and saved type are shared by all instances, so each instance's
 * start must be paired with its stop. Beep, vibration and key handling report false.
 */
package pl.com.ixvovo.scanner;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zltd.industry.ScannerManager;

public class N2S000Scanner implements Scanner {
    public static final String TAG = N2S000Scanner.class.getSimpleName();
    static final String ENCODING = "GBK";

    private ScannerManager mScannerManager;
    private BarcodeScannerListener mListener;
    /**
     * Number of instances currently listening, shared by all instances.
     */
    private static int sNumListeners;
    /**
     * Transfer type that was in force before the switch to 3; it holds 3 when there is nothing to
     * restore.
     */
    private static int sPreviousDataTransferType = 3;
    private Handler mHandler;
    private ScannerManager.IScannerStatusListener mStatusListener;

    public N2S000Scanner() {
        // When getInstance is missing the manager stays null, and startListener and stopListener
        // do nothing.
        try { mScannerManager = ScannerManager.getInstance(); } catch (NoSuchMethodError e) { mScannerManager = null; }
        // A Handler built with no looper binds to the constructing thread's looper. The null check
        // drops results that arrive after stopListener.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mListener != null)
                    mListener.onReceiveBarcode(msg.obj.toString());
            }
        };
        mStatusListener = new StatusListener();
    }

    public static boolean isScannerOn() {
        try {
            // Any exception or missing method counts as no scanner.
            return ScannerManager.getInstance().getScannerEnable();
        } catch (Exception | NoSuchMethodError e) {
            return false;
        }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // mListener doubles as the started flag, so repeated starts are ignored.
        if (mListener == null && mScannerManager != null) {
            mListener = listener;
            try {
                int transferType = mScannerManager.getDataTransferType();
                // Only a type other than 3 is saved: a device set to 1 records 1. A second
                // instance finds 3 already set and leaves the saved value alone.
                if (transferType != 3) {
                    sPreviousDataTransferType = transferType;
                    mScannerManager.setDataTransferType(3);
                }
                mScannerManager.addScannerStatusListener(mStatusListener);
                // The count goes up only after registration succeeds, so a failure leaves it
                // unchanged.
                sNumListeners++;
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to start scanner listener", e);
                // Resetting mListener lets a later call try again.
                mListener = null;
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null && mScannerManager != null) {
            mScannerManager.removeScannerStatusListener(mStatusListener);
            mListener = null;
            // Only the last instance to stop restores the type: two instances started from type 1
            // put back 1 on the second stop, and the saved value returns to 3.
            if (--sNumListeners == 0 && sPreviousDataTransferType != 3) {
                mScannerManager.setDataTransferType(sPreviousDataTransferType);
                sPreviousDataTransferType = 3;
            }
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private class StatusListener implements ScannerManager.IScannerStatusListener {
        @Override
        public void onScannerStatusChanage(int i) {
            // Status changes are only logged.
            Log.d(TAG, "Scanner status changed to " + i);
        }

        @Override
        public void onScannerResultChanage(byte[] array) {
            String barcode = null;
            if (array != null)
                try {
                    barcode = new String(array, ENCODING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (barcode != null && !barcode.isEmpty()) {
                // The text goes to mHandler rather than straight to the listener, so delivery
                // happens on the handler's thread.
                Message msg = new Message();
                msg.obj = barcode;
                mHandler.sendMessage(msg);
            }
        }
    }
}
