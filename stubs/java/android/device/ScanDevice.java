// Stand-in for the Lecom device scan SDK's ScanDevice (device only). In broadcast mode the scan
// service sends each code by broadcast; simulateScan(context, code) sends that broadcast.
package android.device;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

public class ScanDevice {
    public static final String ACTION_SCAN = "scan.rcv.message";

    private static int sOutScanMode = 1;
    private static boolean sBeep = true;
    private static boolean sVibrate;

    public ScanDevice() {}

    public int getOutScanMode() {
        return sOutScanMode;
    }

    /**
     * Any mode is stored without a check and true is returned; unlike the SDK, no scan service is
     * reached.
     */
    public boolean setOutScanMode(int mode) {
        sOutScanMode = mode;
        return true;
    }

    public boolean getScanBeepState() {
        return sBeep;
    }

    public boolean setScanBeep() {
        sBeep = true;
        return true;
    }

    public boolean setScanUnBeep() {
        sBeep = false;
        return true;
    }

    public boolean getScanVibrateState() {
        return sVibrate;
    }

    public boolean setScanVibrate() {
        sVibrate = true;
        return true;
    }

    public boolean setScanUnVibrate() {
        sVibrate = false;
        return true;
    }

    public static void simulateScan(Context context, String code) {
        byte[] data = code.getBytes(StandardCharsets.UTF_8);
        context.sendBroadcast(new Intent(ACTION_SCAN).putExtra("barocode", data).putExtra("length", data.length));
    }
}
