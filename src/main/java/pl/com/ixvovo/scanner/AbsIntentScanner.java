/*
 * Passes barcodes that arrive as broadcast intents to a listener. startListener registers a
 * receiver for the configured action, and each intent it receives is handed to the subclass's
 * handleIntent. The static counter is shared by every instance of every subclass. Because of it,
 * setupDevice runs only when no receiver is registered anywhere, and closeDevice runs only when
 * the last receiver is removed. A second start without a stop in between is ignored.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

public abstract class AbsIntentScanner implements Scanner {
    protected final Context mContext;
    private final String BARCODE_RECEIVE_ACTION;

    private BarcodeDataReceiver mBarcodeDataReceiver;
    /**
     * Counts receivers registered by all instances of all subclasses, since the field lives in the
     * abstract base class.
     */
    private static int sNumListeners;

    public AbsIntentScanner(@NonNull Context context, @NonNull String intentAction) {
        mContext = context;
        BARCODE_RECEIVE_ACTION = intentAction;
    }

    protected abstract boolean setupDevice();

    protected void closeDevice() {}

    protected abstract void handleIntent(Intent intent, @NonNull BarcodeScannerListener listener);

    private class BarcodeDataReceiver extends BroadcastReceiver {
        private final BarcodeScannerListener mListener;

        public BarcodeDataReceiver(@NonNull BarcodeScannerListener listener) { mListener = listener; }

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent, mListener);
        }
    }

    @Override
    public void startListener(@NonNull BarcodeScannerListener listener) {
        // An empty action disables listening entirely, and an existing receiver keeps its first
        // listener.
        if (mBarcodeDataReceiver == null && !BARCODE_RECEIVE_ACTION.isEmpty()) {
            // When another instance already holds the device, setupDevice is skipped; if it
            // returns false, nothing is registered and the count does not change.
            if (sNumListeners > 0 || setupDevice()) {
                mBarcodeDataReceiver = new BarcodeDataReceiver(listener);
                // The flagged overload is used from API 26 on; the exported flag lets broadcasts
                // sent by other apps reach this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    mContext.registerReceiver(mBarcodeDataReceiver, new IntentFilter(BARCODE_RECEIVE_ACTION), Context.RECEIVER_EXPORTED);
                else
                    mContext.registerReceiver(mBarcodeDataReceiver, new IntentFilter(BARCODE_RECEIVE_ACTION));
                sNumListeners++;
            }
        }
    }

    @Override
    public void stopListener() {
        if (mBarcodeDataReceiver != null) {
            mContext.unregisterReceiver(mBarcodeDataReceiver);
            mBarcodeDataReceiver = null;

            // Only the stop that brings the shared count from 1 to 0 closes the device; earlier
            // stops leave it open for other instances.
            if (--sNumListeners == 0)
                closeDevice();
        }
    }

    /**
     * Returns false so key events are never consumed; scans arrive only through broadcasts.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { return false; }

    @Override
    public boolean enableBeep(boolean enabled) { return false; }

    @Override
    public boolean enableVibrations(boolean enabled) { return false; }
}
