// Stand-in for the Urovo device scan SDK's ScanManager (device only). No parameter is set on the
// device, so the default decode action is used; simulateScan(context, code) sends the broadcast
// the scan service sends for each code.
package android.device;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class ScanManager {
    public static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";

    private boolean mOpen;
    private int mOutputMode = 1;
    private boolean mBeep = true;
    private boolean mVibrate;

    public boolean getScannerState() {
        return mOpen;
    }

    public boolean openScanner() {
        mOpen = true;
        return true;
    }

    public boolean closeScanner() {
        mOpen = false;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        mOutputMode = mode;
        return true;
    }

    /** Values of the given parameters; null for a parameter that is not set. */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }

    public boolean stopDecode() {
        return true;
    }

    public void setBeep() {
        mBeep = true;
    }

    public void setUnBeep() {
        mBeep = false;
    }

    public void setVibrate() {
        mVibrate = true;
    }

    public void setUnVibrate() {
        mVibrate = false;
    }

    public static void simulateScan(Context context, String code) {
        byte[] data = code.getBytes(StandardCharsets.UTF_8);
        context.sendBroadcast(new Intent(ACTION_DECODE).putExtra("barcode", data).putExtra("length", data.length));
    }
}
