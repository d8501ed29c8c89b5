// Stand-in for the Datalogic decoding SDK's label formatting settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class Formatting extends PropertyGroup {
    public final Property<String> labelPrefix = new Property<>("");
    public final Property<String> labelSuffix = new Property<>("");

    public Formatting(BarcodeManager manager) {
        super(manager);
    }
}
