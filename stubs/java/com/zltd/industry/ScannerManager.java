// Stand-in for the zltd industry SDK's ScannerManager (device only). The scanner is reported off,
// so detection passes it by; simulateScan(code) plays the engine reading a code: every status
// listener gets the bytes.
package com.zltd.industry;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScannerManager {
    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);

        void onScannerResultChanage(byte[] result);
    }

    private static final ScannerManager INSTANCE = new ScannerManager();

    private final List<IScannerStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private int mDataTransferType = 1;

    private ScannerManager() {}

    public static ScannerManager getInstance() {
        return INSTANCE;
    }

    public boolean getScannerEnable() {
        return false;
    }

    public int getDataTransferType() {
        return mDataTransferType;
    }

    public void setDataTransferType(int type) {
        mDataTransferType = type;
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
        mListeners.add(listener);
    }

    public void removeScannerStatusListener(IScannerStatusListener listener) {
        mListeners.remove(listener);
    }

    public static void simulateScan(String code) {
        byte[] data = code.getBytes(Charset.forName("GBK"));
        for (IScannerStatusListener listener : INSTANCE.mListeners)
            listener.onScannerResultChanage(data);
    }
}
