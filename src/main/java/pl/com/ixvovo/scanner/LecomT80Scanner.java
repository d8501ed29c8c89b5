/*
 * Reads barcodes from a scanner exposed through the platform ScanDevice class. startListener
 * registers a receiver for SCAN_ACTION and switches the device output to broadcast mode; the
 * receiver turns each byte payload into text for the listener, and stopListener unregisters it.
 * mScanDevice is null when construction failed, and every method that uses the device then does
 * nothing and, for settings, returns false.
 */
package pl.com.ixvovo.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Build;
import android.view.KeyEvent;

public class LecomT80Scanner implements Scanner {

    /**
     * Scan mode (scan could mean either getting the data by broadcast like
     * this class, or giving the focus to EditText, so that the data will be
     * transferred as the 'regular' keyboard input).
     */
    private static final int SCAN_MODE_BROADCAST = 0;

    private static final String SCAN_ACTION = "scan.rcv.message";

    private Context mContext;

    /**
     * Null when the constructor could not create a ScanDevice; checked before each use.
     */
    private ScanDevice mScanDevice;

    /**
     * Non-null while started, which prevents registering or unregistering the receiver twice.
     */
    private BarcodeDataReceiver mReceiver;

    public LecomT80Scanner(Context context) {
        mContext = context;
        try {
            mScanDevice = new ScanDevice();
        } catch (RuntimeException e) {
            // No scan device on this device
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Presence is detected by trying to construct a device, with any RuntimeException meaning no
     * scanner.
     */
    public static boolean isScannerOn() {
        try {
            new ScanDevice();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mReceiver == null && mScanDevice != null) {
            mReceiver = new BarcodeDataReceiver(listener);
            if (Build.VERSION.SDK_INT >= 26) {
                //api >= 26 need flag
                mContext.registerReceiver(mReceiver, new IntentFilter(SCAN_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mReceiver, new IntentFilter(SCAN_ACTION));
            }
            // The output mode is written only when it differs from broadcast mode.
            if (mScanDevice.getOutScanMode() != SCAN_MODE_BROADCAST) {
                mScanDevice.setOutScanMode(SCAN_MODE_BROADCAST);
            }
        }
    }

    @Override
    public void stopListener() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        if (mScanDevice != null) {
            // An already-matching state returns true without writing; otherwise the result comes
            // from the device call.
            if (enable == mScanDevice.getScanBeepState()) {
                return true;
            }
            if (enable) {
                return mScanDevice.setScanBeep();
            } else {
                return mScanDevice.setScanUnBeep();
            }
        }
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        if (mScanDevice != null) {
            // Same pattern as beep: a matching state is success, otherwise the device's own result
            // is returned.
            if (enable == mScanDevice.getScanVibrateState()) {
                return true;
            }
            if (enable) {
                return mScanDevice.setScanVibrate();
            } else {
                return mScanDevice.setScanUnVibrate();
            }
        }
        return false;
    }

    /**
     * Static nested class, so it holds only the listener and no reference to the scanner object.
     */
    private static class BarcodeDataReceiver extends BroadcastReceiver {
        private BarcodeScannerListener mListener;

        public BarcodeDataReceiver(BarcodeScannerListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra key must stay exactly as written, because it has to match the key the
            // sender uses.
            final byte[] barcode = intent.getByteArrayExtra("barocode");
            int barcodeLen = intent.getIntExtra("length", 0);
            // Only the first length bytes are used, e.g. length 13 with a 20-byte array gives 13
            // characters, while length 0, a missing array or length 25 is ignored; the bytes are
            // decoded with the platform default charset.
            if (barcodeLen > 0 && barcode != null && barcodeLen <= barcode.length) {
                mListener.onReceiveBarcode(new String(barcode, 0, barcodeLen));
            }
        }
    }
}
