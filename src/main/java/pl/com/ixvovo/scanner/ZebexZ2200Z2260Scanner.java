/*
 * Adapts a vendor barcode library's manager and config objects to the Scanner interface.
 * startListener attaches one inner listener that forwards read events to the caller's
 * BarcodeScannerListener, stopListener detaches it, and the beep and vibration settings are
 * written straight to the config object.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.view.KeyEvent;

import com.branofen.barcode.BarcodeConfig;
import com.branofen.barcode.BarcodeEvent;
import com.branofen.barcode.BarcodeListener;
import com.branofen.barcode.BarcodeManager;

public class ZebexZ2200Z2260Scanner implements Scanner {

    BarcodeManager mBarcodeManager;
    BarcodeConfig mBarcodeConfig;
    Context mContext;
    MyBarcodeListener mBarcodeListener;

    public ZebexZ2200Z2260Scanner(Context context) {
        mBarcodeManager = new BarcodeManager(context);
        mBarcodeConfig = new BarcodeConfig(context);
        mContext = context;
    }

    public static boolean isScannerOn(Context context) {
        return new BarcodeConfig(context).isScannerOn();
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // Each instance attaches at most one forwarding listener; a second start while one is
        // attached is ignored and keeps the first caller's listener.
        if (mBarcodeListener == null) {
            mBarcodeListener = new MyBarcodeListener(listener);
            mBarcodeManager.addListener(mBarcodeListener);
        }
    }

    @Override
    public void stopListener() {
        if (mBarcodeListener != null) {
            try {
                mBarcodeManager.removeListener(mBarcodeListener);
                mBarcodeManager.dismiss();
            } catch (IllegalArgumentException ignored) {}
            mBarcodeListener = null;
        }
    }

    @Override
    public boolean enableBeep(boolean checked) {
        mBarcodeConfig.setToneOn(checked);
        return true;
    }

    @Override
    public boolean enableVibrations(boolean checked) {
        mBarcodeConfig.setVibrateOn(checked);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are never consumed here, since scans arrive through the library's own events.
        return false;
    }

    private class MyBarcodeListener implements BarcodeListener {
        private BarcodeScannerListener mListener;

        public MyBarcodeListener(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void barcodeEvent(BarcodeEvent event) {
            // Only events whose order is SCANNER_READ fetch the barcode from the manager; all
            // other events are dropped.
            if (event.getOrder().equals("SCANNER_READ")) {
                mListener.onReceiveBarcode(mBarcodeManager.getBarcode());
            }
        }
    }
}
