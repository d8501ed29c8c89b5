// Stand-in for the Datalogic decoding SDK's BarcodeManager (device only): holds the read listeners;
// simulateScan(code) plays the decoder reading a code.
package com.datalogic.decode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeManager {
    private static final List<BarcodeManager> sManagers = new CopyOnWriteArrayList<>();
    private final List<ReadListener> mListeners = new CopyOnWriteArrayList<>();

    public BarcodeManager() {
        sManagers.add(this);
    }

    public void addReadListener(ReadListener listener) throws DecodeException {
        if (listener == null)
            throw new DecodeException("no listener");
        mListeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) throws DecodeException {
        mListeners.remove(listener);
    }

    /** The decoder reads the code: every read listener gets it. */
    public static void simulateScan(String code) {
        DecodeResult result = () -> code;
        for (BarcodeManager manager : sManagers)
            for (ReadListener listener : manager.mListeners)
                listener.onRead(result);
    }
}
