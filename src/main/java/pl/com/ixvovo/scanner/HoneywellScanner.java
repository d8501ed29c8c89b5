/*
 * Controls the scanner purely through broadcasts to the vendor data collection service. Each
 * started instance registers its own receiver for the app action ACTION_BARCODE_DATA, but only the
 * first one in the process claims the scanner, sending profile properties that ask the service to
 * broadcast scans with that action, and only the last stop releases it. The static sNumListeners
 * count links instances for that purpose. Vibration is produced on the app side in the receiver
 * from the listener's preference, while beep is changed by claiming again with a new good-read
 * setting.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;

public class HoneywellScanner implements Scanner {

    /**
     * Number of started instances across the process; it decides when to claim and when to
     * release.
     */
    protected static int sNumListeners = 0;

    /**
     * The action the service is asked to use for scan broadcasts through DPR_DATA_INTENT_ACTION;
     * the receiver filters on it.
     */
    private static final String ACTION_BARCODE_DATA = "pl.com.ixvovo.xmag.action.BARCODE_DATA";

    private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";

    private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";

    private static final String EXTRA_CONTROL = "com.honeywell.aidc.action.ACTION_CONTROL_SCANNER";

    private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";

    private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";

    private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";

    private static final String EXTRA_SCAN = "com.honeywell.aidc.extra.EXTRA_SCAN";

    private Context mContext;

    private BarcodeScannerListener mListener;

    private BroadcastReceiver mBarcodeDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BARCODE_DATA.equals(intent.getAction())) {
                final String barcode = intent.getStringExtra("data");
                // Check if the vibration is on
                if (mListener.isVibrationEnabled()) {
                    // If the vibration is enabled - vibrate for 500ms
                    Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }
                mListener.onReceiveBarcode(barcode);
            }
        }
    };

    public HoneywellScanner(Context context) {
        mContext = context;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // A non-null mListener marks this instance as started, so a second call is ignored.
        if (mListener == null) {
            mListener = listener;
            // RECEIVER_EXPORTED is needed because the scan broadcasts come from another app's
            // service.
            if (Build.VERSION.SDK_INT >= 26) {
                // Api >= 26 need flag
                mContext.registerReceiver(
                        mBarcodeDataReceiver,
                        new IntentFilter(ACTION_BARCODE_DATA),
                        Context.RECEIVER_EXPORTED
                );
            } else {
                mContext.registerReceiver(
                        mBarcodeDataReceiver,
                        new IntentFilter(ACTION_BARCODE_DATA)
                );
            }
            // Post-increment compares the old count, so going from 0 to 1 claims while going from
            // 1 to 2 does not.
            if (sNumListeners++ == 0) {
                // The first listener claims the scanner in
                // order to communicate with it.
                claimScanner(mListener.isSoundEnabled());
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mListener = null;
            mContext.unregisterReceiver(mBarcodeDataReceiver);
            // Pre-decrement compares the new count, so only the step from 1 to 0 releases.
            if (--sNumListeners == 0) {
                // The last listener has unregistered - need to release the scanner also
                releaseScanner();
            }
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Release and claim the scanner again with the new beep setting
        releaseScanner();
        // Scanner properties travel only with the claim broadcast in this class, so a new beep
        // setting needs a fresh claim.
        claimScanner(enable);
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        // Nothing is sent to the device, since vibration comes from the receiver checking
        // isVibrationEnabled.
        return true;
    }

    private void releaseScanner() {
        final Intent intent = new Intent(ACTION_RELEASE_SCANNER);
        mContext.sendBroadcast(intent);
    }

    /**
     * Generate scanner settings - whether a beep should be after a successful
     * scan, or not.
     */
    private Bundle generateScannerSettings(boolean beepState) {
        final Bundle settings = new Bundle();

        // Scans are then delivered as broadcasts with ACTION_BARCODE_DATA, matching the filter of
        // mBarcodeDataReceiver.
        settings.putBoolean("DPR_DATA_INTENT", true);
        settings.putString("DPR_DATA_INTENT_ACTION", ACTION_BARCODE_DATA);

        // Scanning settings
        settings.putBoolean("NTF_GOOD_READ_ENABLED", beepState);
        // Bad-read notification is always off; only good-read follows beepState.
        settings.putBoolean("NTF_BAD_READ_ENABLED", false);

        return settings;
    }

    /**
     * Claim the Honeywell scanner
     */
    private void claimScanner(boolean beep) {
        // setPackage limits delivery to the data collection service, with the scanner name and
        // profile fixed.
        final Intent intent = new Intent(ACTION_CLAIM_SCANNER)
                .setPackage("com.intermec.datacollectionservice")
                .putExtra(EXTRA_SCANNER, "dcs.scanner.imager")
                .putExtra(EXTRA_PROFILE, "xmag")
                .putExtra(EXTRA_PROPERTIES, generateScannerSettings(beep));
        mContext.sendBroadcast(intent);
    }

    public static boolean isScannerOn() {
        // Either the manufacturer or the brand may match, with case ignored.
        return "Honeywell".equalsIgnoreCase(Build.MANUFACTURER)
                || "Honeywell".equalsIgnoreCase(Build.BRAND);
    }
}
