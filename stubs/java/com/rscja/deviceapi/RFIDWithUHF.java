// Stand-in for the Chainway device SDK's UHF RFID reader (device only). simulateScan(tag) puts a tag
// in the field: the next inventorySingleTag() reads it.
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

public class RFIDWithUHF {
    private static RFIDWithUHF sInstance;
    private static String sTagInField;

    private RFIDWithUHF() {}

    public static synchronized RFIDWithUHF getInstance() throws ConfigurationException {
        if (sInstance == null)
            sInstance = new RFIDWithUHF();
        return sInstance;
    }

    public boolean init() {
        return true;
    }

    public boolean free() {
        return true;
    }

    /** The tag in the field, or null when there is none. */
    public synchronized String inventorySingleTag() {
        String tag = sTagInField;
        sTagInField = null;
        return tag;
    }

    public static void simulateScan(String tag) {
        synchronized (RFIDWithUHF.class) {
            sTagInField = tag;
        }
    }
}
