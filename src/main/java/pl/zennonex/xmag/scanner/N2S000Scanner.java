/*
 * Bridges a ScannerManager status-listener API to the Scanner interface. startListener switches
 * the shared manager to data transfer type 3, remembering the previous type, and registers a
 * StatusListener. Each result byte array is decoded as GBK and posted to a Handler, which calls
 * the current listener on the thread whose Looper that Handler captured at construction. Static
 * fields let several instances share the manager, and the previous type is restored only when the
 * last active instance stops.
 */
package pl.zennonex.xmag.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zltd.industry.ScannerManager;

import pl.zennonex.xmag.BarcodeInfo;

/**
 * Newland N2S000 scanner implementation
 */
public class N2S000Scanner implements Scanner {

    public static final String TAG = N2S000Scanner.class.getSimpleName();
    static final String ENCODING = "GBK";

    private ScannerManager mScannerManager;
    private Context mContext;
    private BarcodeScannerListener mListener;
    private Handler mHandler;
    private ScannerManager.IScannerStatusListener mStatusListener;
    /**
     * Counts active instances across the process; stopListener restores the transfer type when it
     * reaches zero.
     */
    private static int sNumListeners;
    /**
     * The value 3 doubles as "nothing to restore". Example: the device is at type 1 and instances
     * A and B start, so this becomes 1 and the count 2; after both stop, the type is set back to 1
     * and this resets to 3.
     */
    private static int sPreviousDataTransferType = 3;


    N2S000Scanner(Context context) {
        mScannerManager = ScannerManager.getInstance();
        mContext = context;
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Read once into a local so a concurrent stopListener clearing the field cannot
                // null it between the check and the call.
                BarcodeScannerListener listener = mListener;
                if (listener != null)
                    listener.onReceiveBarcode(new BarcodeInfo(msg.obj.toString(), mContext));
            }
        };
        mStatusListener = new StatusListener();
    }

    public static boolean isScannerOn() {
        try {
            ScannerManager scannerManager = ScannerManager.getInstance();
            // Any exception from the manager counts as no scanner.
            return scannerManager.getScannerEnable();
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mListener == null) {
            mListener = listener;
            // Runtime errors are swallowed. mListener is cleared, so a later start tries again.
            try {
                // 3 = data delivered through the API
                int type = mScannerManager.getDataTransferType();
                // Only a type other than 3 is recorded, so an instance starting after the switch
                // does not overwrite the saved value with 3.
                if (type != 3) {
                    sPreviousDataTransferType = type;
                    mScannerManager.setDataTransferType(3);
                }
                mScannerManager.addScannerStatusListener(mStatusListener);
                sNumListeners++;
            } catch (RuntimeException e) {
                mListener = null;
            }
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null) {
            mScannerManager.removeScannerStatusListener(mStatusListener);
            if (--sNumListeners == 0 && sPreviousDataTransferType != 3) {
                mScannerManager.setDataTransferType(sPreviousDataTransferType);
                sPreviousDataTransferType = 3;
            }
            mListener = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
        // Returns false for both beep and vibration, and nothing is changed.
        return false;
    }

    @Override
    public boolean enableVibrations(boolean enable) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private class StatusListener implements ScannerManager.IScannerStatusListener {
        @Override
        public void onScannerStatusChanage(int scannerStatus) {
            Log.d(TAG, "Scanner status changed to " + scannerStatus);
        }

        @Override
        public void onScannerResultChanage(byte[] result) {
            if (result != null) {
                try {
                    String barcodeStr = new String(result, ENCODING);
                    if (!barcodeStr.isEmpty()) {
                        Message message = new Message();
                        message.obj = barcodeStr;
                        // Posting moves the listener call from the thread that delivered the
                        // callback to the Handler's thread.
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
