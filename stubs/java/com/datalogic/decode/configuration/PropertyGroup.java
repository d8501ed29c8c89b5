// Stand-in for the common part of the Datalogic decoding SDK's configuration groups (device only):
// store() keeps the changed settings on the device.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public abstract class PropertyGroup {
    protected PropertyGroup(BarcodeManager manager) {}

    public int store(BarcodeManager manager, boolean permanent) {
        return 0;
    }
}
