/*
 * Sets up a system scanner service by broadcast and listens for its results. startListener sends a
 * settings intent telling the service to emit barcodes as broadcasts using the action and extra
 * key defined here, then registers a receiver for that action. Beep and vibration settings go out
 * the same way and always return true, since no reply is read. stopListener unregisters
 * unconditionally, so it should only follow a startListener, and isScannerOn always returns false.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

public class SeuicScannerService implements Scanner {
    private static final String BROADCAST_BARCODE_ACTION = "com.android.server.scannerservice.broadcast";
    private static final String BROADCAST_BARCODE_KEY = "scannerdata";
    private static final String BROADCAST_SETTINGS_ACTION = "com.android.scanner.service_settings";

    private Context mContext;
    private BarcodeScannerListener mListener;
    /**
     * Built once with the field, so the same object is registered and later unregistered.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The string extra under scannerdata carries the text; null is dropped, but empty
            // strings are passed on.
            if (intent.getAction().equals(BROADCAST_BARCODE_ACTION)) {
                String barcode = intent.getStringExtra(BROADCAST_BARCODE_KEY);
                if (barcode != null)
                    mListener.onReceiveBarcode(barcode);
            }
        }
    };

    public SeuicScannerService(Context context) {
        mContext = context;
    }

    public void startListener(BarcodeScannerListener listener) {
        mListener = listener;
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        // Asks the service to emit results as broadcasts using the action and key set below,
        // matching the receiver registered next.
        intent.putExtra("barcode_send_mode", "BROADCAST");
        intent.putExtra("boot_start", true);
        intent.putExtra("prefix", "");
        intent.putExtra("suffix", "");
        intent.putExtra("endchar", "NONE");
        intent.putExtra("endchar", "NONE");
        intent.putExtra("action_barcode_broadcast", BROADCAST_BARCODE_ACTION);
        intent.putExtra("key_barcode_broadcast", BROADCAST_BARCODE_KEY);
        // The settings go out first, and the receiver is registered right after.
        mContext.sendBroadcast(intent);
        if (Build.VERSION.SDK_INT >= 26) {
            // Exported so that broadcasts from the service, which runs outside this app, are
            // delivered.
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_BARCODE_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_BARCODE_ACTION));
        }
    }

    public void stopListener() {
        mContext.unregisterReceiver(mBroadcastReceiver);
        mListener = null;
    }

    public boolean enableBeep(boolean enable) {
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        intent.putExtra("sound_play", enable);
        mContext.sendBroadcast(intent);
        // Always true, since the broadcast gives no answer.
        return true;
    }

    public boolean enableVibrations(boolean enable) {
        Intent intent = new Intent(BROADCAST_SETTINGS_ACTION);
        // both spellings of the key are sent
        intent.putExtra("viberate", enable);
        intent.putExtra("vibrate", enable);
        mContext.sendBroadcast(intent);
        return true;
    }

    public static boolean isScannerOn() {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
