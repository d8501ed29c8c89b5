// Stand-in for the Newland scan SDK's ScanManager (device only). No scanner engine is reported, so
// detection passes it by. The scan service hands codes to the app by broadcast; simulateScan(context,
// code) sends that broadcast.
package com.nlscan.android.scan;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public class ScanManager {
    public static final String ACTION_SEND_SCAN_RESULT = "com.android.action.SEND_SCAN_RESULT";
    public static final String EXTRA_SCAN_RESULT_ONE_BYTES = "scan_result_one_bytes";

    private static final ScanManager INSTANCE = new ScanManager();

    private int mOutputMode;
    private boolean mBeep = true;
    private boolean mVibrate;

    private ScanManager() {}

    public static ScanManager getInstance() {
        return INSTANCE;
    }

    /** Model of the scanner engine; null when there is none. */
    public String getScannerModel() {
        return null;
    }

    /** Type of the scanner engine; -1 when there is none. */
    public int getScannerType() {
        return -1;
    }

    public boolean setOutpuMode(int mode) {
        mOutputMode = mode;
        return true;
    }

    public boolean enableBeep() {
        mBeep = true;
        return true;
    }

    public boolean disableBeep() {
        mBeep = false;
        return true;
    }

    public boolean setScanPromptVibrateEnable(boolean enable) {
        mVibrate = enable;
        return true;
    }

    public static void simulateScan(Context context, String code) {
        context.sendBroadcast(new Intent(ACTION_SEND_SCAN_RESULT)
                .putExtra(EXTRA_SCAN_RESULT_ONE_BYTES, code.getBytes(Charset.forName("GBK"))));
    }
}
