/*
 * Uses the Honeywell intent interface. The scanner is claimed by broadcasting a claim action with
 * a bundle of properties, which makes it send each read as a broadcast with ACTION_BARCODE_DATA,
 * and it is released by another broadcast. Each instance registers its own receiver for those
 * reads and forwards the data as BarcodeInfo, vibrating first when the app preference allows it. A
 * static counter makes only the first started listener claim the scanner and only the last stopped
 * one release it. Changing the beep setting releases the scanner and claims it again with new
 * properties.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class HoneywellScanner implements Scanner {

    private static final String TAG = "IntentApiSample";
    private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
    private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";

    private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";
    private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
    private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
    private static final String EXTRA_CONTROL = "com.honeywell.aidc.action.ACTION_CONTROL_SCANNER";
    private static final String EXTRA_SCAN = "com.honeywell.aidc.extra.EXTRA_SCAN";
    private static final String ACTION_BARCODE_DATA = "com.honeywell.sample.action.BARCODE_DATA";

    /**
     * Count of instances with a started listener; its moves from 0 to 1 and from 1 to 0 drive
     * claim and release.
     */
    protected static int sNumListeners = 0;

    private Context mContext;
    private BarcodeScannerListener mListener;

    private BroadcastReceiver mBarcodeDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_BARCODE_DATA.equals(action)) {
                int version = intent.getIntExtra("version", 0);
                // Reads without a version extra default to 0 and are ignored, as is version 0.
                if (version >= 1) {
                    String data = intent.getStringExtra("data");
                    // Vibration is done here from the app preference, defaulting to on, because
                    // the claimed settings turn the scanner's own vibration off.
                    if (SettingsProvider.getBoolean(HoneywellScanner.this.mContext, "pref_vibrations_enabled", true)) {
                        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 ms on each accepted read.
                        vibrator.vibrate(500);
                    }
                    mListener.onReceiveBarcode(new BarcodeInfo(data, mContext));
                }
            }
        }
    };

    public HoneywellScanner(final Context context) {
        mContext = context;
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mListener == null) {
            mListener = listener;
            mContext.registerReceiver(mBarcodeDataReceiver, new IntentFilter(ACTION_BARCODE_DATA));
            // Post-increment: the first start sees 0 and claims, raising the count to 1, while a
            // second start sees 1 and only registers its receiver.
            if (sNumListeners++ == 0)
                claimScanner(SettingsProvider.getBoolean(mContext, "pref_reader_sound_enabled", true));
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            mContext.unregisterReceiver(mBarcodeDataReceiver);
            // Pre-decrement: the release happens when this stop brings the count to 0.
            if (--sNumListeners == 0)
                releaseScanner();
        }

    }

    private void releaseScanner() {
        final Intent i = new Intent(ACTION_RELEASE_SCANNER);
        mContext.sendBroadcast(i);
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Releasing and claiming again is how the new beep flag reaches the scanner, since
        // properties are sent only with a claim; this runs even when no listener is started.
        releaseScanner();
        claimScanner(enable);
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enabled) {
        // Reports success without sending anything; vibration follows the preference read in the
        // receiver.
        return true;
    }

    private Bundle generateScannerSettings(boolean beepEnabled) {
        Bundle b = new Bundle();

        // toggle data via intent and set intent action
        b.putBoolean("DPR_DATA_INTENT", true);
        // Must match the action the receiver is registered for, or reads would not reach it.
        b.putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA);

        // good read beep as requested, no bad read or vibration notifications
        b.putBoolean("NTF_GOOD_READ_ENABLED", beepEnabled);
        b.putBoolean("NTF_BAD_READ_ENABLED", false);
        b.putBoolean("NTF_VIBRATE_ENABLED", false);

        // set characterset
        b.putString("DPR_CHARSET", "UTF-8");

        // disable scan keys to intent
        b.putBoolean("DPR_SCAN_TO_INTENT", false);

        // enable QR codes
        b.putBoolean("DEC_QR_ENABLED", true);

        // enable launch browser feature
        b.putBoolean("DPR_LAUNCH_BROWSER", true);

        // set transmit check digit for various barcodes.
        b.putBoolean("DEC_EAN8_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_PLANETCODE_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_POSTNET_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_UPCA_CHECK_DIGIT_TRANSMIT", true);
        b.putBoolean("DEC_UPCE_CHECK_DIGIT_TRANSMIT", true);

        // passed as EXTRA_PROPERTIES when claiming the scanner
        return b;
    }

    private void claimScanner(boolean beepEnabled) {
        // Names the imager scanner and carries the properties bundle built for the requested beep
        // setting.
        final Intent i = new Intent(ACTION_CLAIM_SCANNER).putExtra(EXTRA_SCANNER, "dcs.scanner.imager").putExtra(EXTRA_PROPERTIES, generateScannerSettings(beepEnabled));
        mContext.sendBroadcast(i);
    }

    public static boolean isScannerOn() {
        // Matches the manufacturer or the brand, either one exactly.
        return "Honeywell".equals(android.os.Build.MANUFACTURER) || "Honeywell".equals(android.os.Build.BRAND);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
