// Stand-in for the zkc helper SDK's scanner power switch (device only).
package com.zkc.pc700.helper;

public class ScanGpio {
    private boolean mPowered;

    public void openPower() {
        mPowered = true;
    }
}
