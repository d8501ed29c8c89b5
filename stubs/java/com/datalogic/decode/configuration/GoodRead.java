// Stand-in for the Datalogic decoding SDK's good-read notification settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class GoodRead extends PropertyGroup {
    public final Property<Boolean> goodReadEnable = new Property<>(false);
    public final Property<Boolean> goodReadVibrateEnable = new Property<>(false);

    public GoodRead(BarcodeManager manager) {
        super(manager);
    }
}
