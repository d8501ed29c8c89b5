/*
 * Drives a scanner that is controlled only through system broadcasts. startListener registers a
 * receiver for scan-data broadcasts, and when it is the first active instance it broadcasts a
 * request that gives scan access to the app. stopListener undoes both, handing access back to the
 * system when the last instance stops. dispatchKeyEvent turns the side button into scan-on and
 * scan-off broadcasts. Each received barcode may play a click or vibrate, depending on the
 * listener's flags, before it is forwarded.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;

public class ZebexZ2242Scanner implements Scanner {
    static final String MANUFACTURER_NAME    = "ZEBEX";
    static final String MODEL_NAME           = "Z-2242";

    static final String BROADCAST_BARCODE_CTRL = "askey.broadcast.BarcodeCtrl";
    static final String BROADCAST_BARCODE_SCAN_DATA = "askey.broadcast.BarcodeScanData";
    static final String SCANNER_CONTROL      = "BarcodeScan";
    static final String SCANNER_ACCESS       = "BarcodeType";
    static final String SCANNER_READ_DATA    = "barcode_readData";
    static final String ACCESS_SYSTEM        = "system";
    static final String ACCESS_APP           = "app";
    static final String STATUS_ON            = "on";
    static final String STATUS_OFF           = "off";

    static final int SIDE_BUTTON_CODE = 223;


    private Context mContext;
    private BarcodeDataReceiver mReceiver;
    /**
     * All instances share this count of registered receivers, so the access broadcasts go out only
     * when the count moves between 0 and 1. Example: two instances start (0→1 sends app access,
     * 1→2 sends nothing); stopping them moves 2→1 with no broadcast, then 1→0 sends system access.
     */
    private static int sNumListeners = 0;

    /**
     * True between a sent scan-on broadcast and its matching scan-off, so each press produces
     * exactly one pair.
     */
    boolean mScanKeyDownState = false;

    public ZebexZ2242Scanner(Context context) {
        mContext = context;
    }

    public static boolean isScannerOn() {
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) && MODEL_NAME.equals(Build.MODEL);
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mReceiver == null) {
            // On API 26 and later the overload with RECEIVER_EXPORTED is used, so broadcasts sent
            // from outside this app are delivered to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mReceiver = new BarcodeDataReceiver(listener);
                mContext.registerReceiver(mReceiver, new IntentFilter(BROADCAST_BARCODE_SCAN_DATA), Context.RECEIVER_EXPORTED);
            } else {
                mReceiver = new BarcodeDataReceiver(listener);
                mContext.registerReceiver(mReceiver, new IntentFilter(BROADCAST_BARCODE_SCAN_DATA));
            }
            if (sNumListeners++ == 0) {
                mContext.sendBroadcast(
                        new Intent(BROADCAST_BARCODE_CTRL)
                                .putExtra(SCANNER_ACCESS, ACCESS_APP));
            }
        }
    }

    @Override
    public void stopListener() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
            if (--sNumListeners == 0) {
                mContext.sendBroadcast(
                        new Intent(BROADCAST_BARCODE_CTRL)
                                .putExtra(SCANNER_ACCESS, ACCESS_SYSTEM));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == SIDE_BUTTON_CODE) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Holding the button delivers repeated ACTION_DOWN events; the flag sends
                    // scan-on only for the first of them.
                    if (!mScanKeyDownState) {
                        mScanKeyDownState = true;
                        mContext.sendBroadcast(
                                new Intent(BROADCAST_BARCODE_CTRL)
                                        .putExtra(SCANNER_CONTROL, STATUS_ON));
                    }
                    // Both DOWN and UP of the side button return true, so the key is consumed even
                    // when no broadcast was sent. Other actions of that key, and all other keys,
                    // fall through to false.
                    return true;
                case KeyEvent.ACTION_UP:
                    if (mScanKeyDownState) {
                        mScanKeyDownState = false;
                        mContext.sendBroadcast(
                                new Intent(BROADCAST_BARCODE_CTRL)
                                        .putExtra(SCANNER_CONTROL, STATUS_OFF));
                    }
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean enableBeep(boolean checked) {
        // Nothing is stored here; the receiver reads the listener's own sound and vibration flags
        // for each scan, and true is returned regardless.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean checked) {
        return true;
    }

    private class BarcodeDataReceiver extends BroadcastReceiver {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the read-data string extra are ignored.
            String data = intent.getStringExtra(SCANNER_READ_DATA);
            if (data != null) {
                if (mListener.isSoundEnabled()) {
                    ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                            .playSoundEffect(AudioManager.FX_KEY_CLICK);
                }
                if (mListener.isVibrationEnabled()) {
                    ((Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
                mListener.onReceiveBarcode(data);
            }
        }
    }
}
