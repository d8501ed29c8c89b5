// Stand-in for the Zebex (branofen) barcode SDK's BarcodeManager (device only). simulateScan(code)
// plays the engine reading a code: each manager with listeners keeps it for getBarcode() and tells
// its listeners "SCANNER_READ".
package com.branofen.barcode;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {
    public static final String ORDER_SCANNER_READ = "SCANNER_READ";

    private static final List<BarcodeManager> sManagers = new CopyOnWriteArrayList<>();

    private final List<BarcodeListener> mListeners = new CopyOnWriteArrayList<>();
    private String mBarcode = "";

    public BarcodeManager(Context context) {}

    public void addListener(BarcodeListener listener) {
        mListeners.add(listener);
        if (!sManagers.contains(this))
            sManagers.add(this);
    }

    public void removeListener(BarcodeListener listener) {
        if (!mListeners.remove(listener))
            throw new IllegalArgumentException("listener not added");
    }

    /** Lets the scanner go: this manager gets no more codes. */
    public void dismiss() {
        mListeners.clear();
        sManagers.remove(this);
    }

    public String getBarcode() {
        return mBarcode;
    }

    public static void simulateScan(String code) {
        for (BarcodeManager manager : sManagers) {
            manager.mBarcode = code;
            for (BarcodeListener listener : manager.mListeners)
                listener.barcodeEvent(new BarcodeEvent(ORDER_SCANNER_READ));
        }
    }
}
