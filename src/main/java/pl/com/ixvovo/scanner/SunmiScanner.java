/*
 * Gives the action string to the AbsIntentScanner superclass. handleIntent forwards the data
 * string extra only when it is non-empty, setupDevice reports success with no device work, and
 * isScannerOn compares the manufacturer string while ignoring case.
 */
package pl.com.ixvovo.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SunmiScanner extends AbsIntentScanner {
    public SunmiScanner(Context context) {
        super(context,"com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
    }

    @Override
    protected void handleIntent(Intent intent, BarcodeScannerListener listener) {
        String barcode = intent.getStringExtra("data");
        if (barcode != null && !barcode.isEmpty())
            listener.onReceiveBarcode(barcode);
    }

    @Override
    protected boolean setupDevice() {
        return true;
    }

    public static boolean isScannerOn() {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
