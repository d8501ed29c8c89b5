package pl.com.ixvovo.scanner;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zltd.industry.ScannerManager;

public class N2S000Scanner implements Scanner {
    public static final String TAG = N2S000Scanner.class.getSimpleName();
    static final String ENCODING = "GBK";

    private ScannerManager mScannerManager;
    private BarcodeScannerListener mListener;
    private int mPreviousDataTransferType;
    private Handler mHandler;
    private ScannerManager.IScannerStatusListener mStatusListener;

    public N2S000Scanner() {
        try { mScannerManager = ScannerManager.getInstance(); } catch (NoSuchMethodError e) { mScannerManager = null; }
        mPreviousDataTransferType = 3;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mListener != null)
                    mListener.onReceiveBarcode(msg.obj.toString());
            }
        };
        mStatusListener = new StatusListener();
    }

    public static boolean isScannerOn() {
        try {
            return ScannerManager.getInstance().getScannerEnable();
        } catch (Exception | NoSuchMethodError e) {
            return false;
        }
    }

    @Override
    public void startListener(BarcodeScannerListener listener) {
        if (mListener == null && mScannerManager != null) {
            mListener = listener;
            try {
                int transferType = mScannerManager.getDataTransferType();
                if (transferType != 3) {
                    mPreviousDataTransferType = transferType;
                    mScannerManager.setDataTransferType(3);
                }
                mScannerManager.addScannerStatusListener(mStatusListener);
            } catch (RuntimeException e) {}
        }
    }

    @Override
    public void stopListener() {
        if (mListener != null && mScannerManager != null) {
            mScannerManager.removeScannerStatusListener(mStatusListener);
            mListener = null;
        }
    }

    @Override
    public boolean enableBeep(boolean enable) {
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
        public void onScannerStatusChanage(int i) {
            Log.d(TAG, "Scanner status changed to " + i);
        }

        @Override
        public void onScannerResultChanage(byte[] array) {
            String barcode = null;
            if (array != null)
                try {
                    barcode = new String(array, ENCODING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (barcode != null && !barcode.isEmpty()) {
                Message msg = new Message();
                msg.obj = barcode;
                mHandler.sendMessage(msg);
            }
        }
    }
}
