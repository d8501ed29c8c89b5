/*
 * Lets AbsIntentScanner manage the receiver for the scanner service broadcast, while this class
 * pulls the barcode from a string extra and, during setup, sends ordered setting-change broadcasts
 * that switch output to broadcasts, set the end characters and turn the scanner on. Settings get
 * no reply, so the toggles always return true.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class M3MobileScanner extends AbsIntentScanner {

    public M3MobileScanner(Context context) {
        super(context, "com.android.server.scannerservice.broadcast");
    }

    public static boolean isScannerOn() {
        // Exact, case-sensitive comparison with the manufacturer string.
        return "M3Mobile".equals(Build.MANUFACTURER);
    }

    @Override
    protected void handleIntent(Intent intent, BarcodeScannerListener listener) {
        final String data = intent.getStringExtra("m3scannerdata");
        if (data != null && !data.isEmpty()) {
            listener.onReceiveBarcode(data);
        }
    }

    @Override
    protected boolean setupDevice() {
        // Change the scan mode to sending data back by broadcast.
        changeScannerSetting("output_mode", "output_mode_value", 2);
        // Set the characters appended at the scan's end.
        changeScannerSetting("end_char", "end_char_value", 6);

        Intent scanIntent = new Intent("com.android.server.scannerservice.m3onoff", null);
        // Value 1 asks the service to switch the scanner on, after the output settings above have
        // been sent.
        scanIntent.putExtra("scanneronoff", 1);
        mContext.sendOrderedBroadcast(scanIntent, null);

        return true;
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Sound is turned on with 1 and off with 0.
        changeScannerSetting("sound", "sound_mode", enable ? 1 : 0);
        return true;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        changeScannerSetting("vibration", "vibration_value", enable ? 1 : 0);
        return true;
    }

    /**
     * setting names the option and value names the extra that carries the number, e.g.
     * enableBeep(true) sends setting "sound" with sound_mode set to 1, as an ordered broadcast
     * with no receiver permission.
     */
    private void changeScannerSetting(String setting, String value, int what) {
        final Intent i = new Intent("com.android.server.scannerservice.settingchange");
        i.putExtra("setting", setting);
        i.putExtra(value, what);
        mContext.sendOrderedBroadcast(i, null);
    }
}
