/*
 * Wraps BarcodeManager and BarcodeConfig behind the Scanner interface. startListener registers one
 * MyBarcodeListener, which reads the code from the manager on each SCANNER_READ event and passes
 * it to the listener. stopListener removes that listener and dismisses the manager, while
 * BarcodeConfig switches tone and vibration.
 */
package pl.zennonex.xmag.scanner;

import android.content.Context;
import android.view.KeyEvent;

import com.branofen.barcode.BarcodeConfig;
import com.branofen.barcode.BarcodeEvent;
import com.branofen.barcode.BarcodeListener;
import com.branofen.barcode.BarcodeManager;

import pl.zennonex.xmag.BarcodeInfo;

/**
 * Zebex Z-2200 or Z-2260 scanner implementation
 */

public class ZebexZ2200Z2260Scanner implements Scanner {

    /**
     * Non-null while listening, which also blocks a second registration.
     */
    MyBarcodeListener mBarcodeListener;
    BarcodeManager mBarcodeManager;
    BarcodeConfig mBarcodeConfig;
    Context mContext;

    ZebexZ2200Z2260Scanner(Context context) {
        mBarcodeManager = new BarcodeManager(context);
        mBarcodeConfig = new BarcodeConfig(context);
        mContext = context;
    }

    public static boolean isScannerOn(Context context) {
        // Builds a temporary config only to ask whether the scanner is on.
        BarcodeConfig barcodeConfig = new BarcodeConfig(context);
        return barcodeConfig.isScannerOn();
    }


    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mBarcodeListener == null) {
            mBarcodeListener = new MyBarcodeListener(listener);
            mBarcodeManager.addListener(mBarcodeListener);
        }
    }

    @Override
    public void stopListener() {
        if (mBarcodeListener != null) {
            // An IllegalArgumentException from removal or dismissal is ignored, and the field is
            // cleared anyway so a later start registers afresh.
            try {
                mBarcodeManager.removeListener(mBarcodeListener);
                mBarcodeManager.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
            mBarcodeListener = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        mBarcodeConfig.setToneOn(enable);
        // Always true; the outcome of the config call is not checked.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        mBarcodeConfig.setVibrateOn(enable);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private class MyBarcodeListener implements BarcodeListener {

        private BarcodeScannerListener mListener;

        public MyBarcodeListener(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void barcodeEvent(BarcodeEvent event) {
            // Other event orders are ignored, and the code text comes from the manager, not from
            // the event.
            if (event.getOrder().equals("SCANNER_READ")) {
                mListener.onReceiveBarcode(
                        new BarcodeInfo(mBarcodeManager.getBarcode(), mContext));
            }
        }

    }
}
