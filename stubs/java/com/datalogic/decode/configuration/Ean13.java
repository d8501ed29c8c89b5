// Stand-in for the Datalogic decoding SDK's EAN-13 symbology settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class Ean13 extends PropertyGroup {
    public final Property<Boolean> sendChecksum = new Property<>(false);

    public Ean13(BarcodeManager manager) {
        super(manager);
    }
}
