/*
 * Drives a scanner service through broadcasts. startListener sends a settings broadcast asking the
 * service to deliver codes by broadcast under this class's action and extra key, then registers a
 * receiver for that action. Received strings go to the current listener, and beep and vibration
 * are switched by further settings broadcasts.
 */
package pl.zennonex.xmag.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import pl.zennonex.xmag.BarcodeInfo;

/**
 * Seuic scanner service qr/barcode scanner implementation
 */

public class SeuicScannerService implements Scanner {

    private static final String BROADCAST_BARCODE_KEY = "scannerdata";
    private static final String BROADCAST_BARCODE_ACTION = "com.android.server.scannerservice.broadcast";
    private static final String BROADCAST_SETTINGS_ACTION = "com.android.scanner.service_settings";

    private Context mContext;
    private BarcodeScannerListener mListener;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the configured action with a non-null barcode string reaches the listener.
            if (intent.getAction().equals(BROADCAST_BARCODE_ACTION)) {
                String barcode = intent.getStringExtra(BROADCAST_BARCODE_KEY);
                if (barcode != null) {
                    mListener.onReceiveBarcode(new BarcodeInfo(barcode, mContext));
                }
            }
        }
    };


    SeuicScannerService(Context context) {
        mContext = context;
    }

    public static boolean isScannerOn() {
        // Always false; the factory reaches this class only from a stored preference value of 10.
        return false;
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        // Each call resends the settings and registers the receiver again.
        mListener = listener;
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        intent.putExtra("barcode_send_mode", "BROADCAST");
        intent.putExtra("boot_start", true);
        // Empty prefix and suffix and an end character of NONE are requested, so nothing is asked
        // to be added around the code.
        intent.putExtra("prefix", "");
        intent.putExtra("suffix", "");
        intent.putExtra("endchar", "NONE");
        intent.putExtra("endchar", "NONE");
        // These two extras must match BROADCAST_BARCODE_ACTION and BROADCAST_BARCODE_KEY, which
        // the receiver filters on and reads.
        intent.putExtra("action_barcode_broadcast", BROADCAST_BARCODE_ACTION);
        intent.putExtra("key_barcode_broadcast", BROADCAST_BARCODE_KEY);
        mContext.sendBroadcast(intent);
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_BARCODE_ACTION));
    }

    @Override
    public void stopListener() {
        // Must follow startListener, because Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(mBroadcastReceiver);
        mListener = null;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        intent.putExtra("sound_play", enable);
        mContext.sendBroadcast(intent);
        // Returns true once the broadcast is sent; whether the service applied it is not known
        // here.
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        // The same flag is sent under both keys.
        intent.putExtra("viberate", enable);
        intent.putExtra("vibrate", enable);
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

}
