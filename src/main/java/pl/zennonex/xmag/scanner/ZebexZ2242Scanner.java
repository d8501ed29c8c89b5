/*
 * Drives a broadcast-controlled barcode reader and delivers its scans to a listener. startListener
 * registers a receiver for scan-data broadcasts, and the first active instance asks the reader to
 * route scans to the app. stopListener undoes this, and access is handed back to the system when
 * the last instance stops. dispatchKeyEvent turns side-button presses and releases into scan on
 * and off broadcasts. The static listener counter is shared by all instances, so each instance
 * must pair its start and stop calls.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class ZebexZ2242Scanner implements Scanner {

    static final String BROADCAST_BARCODE_CTRL = "askey.broadcast.BarcodeCtrl";
    static final String BROADCAST_BARCODE_SCAN_DATA = "askey.broadcast.BarcodeScanData";

    static final String SCANNER_CONTROL = "BarcodeScan";
    static final String SCANNER_ACCESS = "BarcodeType";
    static final String SCANNER_READ_DATA = "barcode_readData";

    static final String ACCESS_SYSTEM = "system";
    static final String ACCESS_APP = "app";

    static final String STATUS_ON = "on";
    static final String STATUS_OFF = "off";

    static final String MANUFACTURER_NAME = "ZEBEX";
    static final String MODEL_NAME = "Z-2242";

    /**
     * Key code of the side scan button; events with any other code fall through to false.
     */
    static final int SIDE_BUTTON_CODE = 223;

    private Context mContext;

    private BarcodeDataReceiver mReceiver;

    /**
     * Records whether an ON broadcast was sent for the current press. Auto-repeated ACTION_DOWN
     * events then send only one ON, and an ACTION_UP without a prior press sends no OFF.
     */
    boolean mScanKeyDownState;

    public ZebexZ2242Scanner(Context context) {
        mContext = context;
    }

    public static boolean isScannerOn() {
        // Both the build manufacturer and the model must match exactly; equals is case-sensitive.
        return MANUFACTURER_NAME.equals(Build.MANUFACTURER) && MODEL_NAME.equals(Build.MODEL);
    }

    // Shared across instances: scanner access is switched to the app for the first listener
    // and back to the system when the last one stops.
    private static int sNumListeners;

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A second start on the same instance is ignored, so the listener from the first call
        // stays and the counter is unchanged.
        if (mReceiver == null) {
            mReceiver = new BarcodeDataReceiver(listener);
            mContext.registerReceiver(mReceiver, new IntentFilter(BROADCAST_BARCODE_SCAN_DATA));

            // Post-increment compares the old value, so only the change from 0 to 1 sends the
            // app-access broadcast.
            if (sNumListeners++ == 0)
                mContext.sendBroadcast(new Intent(BROADCAST_BARCODE_CTRL).putExtra(SCANNER_ACCESS, ACCESS_APP));
        }

    }

    @Override
    public void stopListener() {
        // Stopping twice, or stopping before a start, does nothing, so this instance cannot
        // decrement the shared counter twice.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;

            if (--sNumListeners == 0)
                mContext.sendBroadcast(new Intent(BROADCAST_BARCODE_CTRL).putExtra(SCANNER_ACCESS, ACCESS_SYSTEM));
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == SIDE_BUTTON_CODE)
        {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (!mScanKeyDownState) {
                        mScanKeyDownState = true;
                        mContext.sendBroadcast(new Intent(BROADCAST_BARCODE_CTRL).putExtra(SCANNER_CONTROL, STATUS_ON));
                    }
                    // Down and up both return true, so the side button counts as consumed; any
                    // other action falls through to false.
                    return true;
                case KeyEvent.ACTION_UP:
                    if (mScanKeyDownState) {
                        mScanKeyDownState = false;
                        mContext.sendBroadcast(new Intent(BROADCAST_BARCODE_CTRL).putExtra(SCANNER_CONTROL, STATUS_OFF));
                    }
                    return true;
            }
        }

        return false;
    }

    private class BarcodeDataReceiver extends BroadcastReceiver
    {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String code = intent.getStringExtra(SCANNER_READ_DATA);
            // Broadcasts without the data extra are dropped. Both feedback preferences default to
            // enabled when unset.
            if (code != null) {
                if(SettingsProvider.getBoolean(mContext, "pref_reader_sound_enabled", true)) {
                    AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
                }
                if(SettingsProvider.getBoolean(mContext, "pref_vibrations_enabled", true)) {
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500L);
                }

                mListener.onReceiveBarcode(new BarcodeInfo(code, mContext));
            }
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns true without changing anything; sound and vibration are governed only by the two
        // preferences read in onReceive.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return true;
    }
}
