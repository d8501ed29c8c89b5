// Stand-in for the Datalogic decoding SDK's keyboard wedge settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class KeyboardWedge extends PropertyGroup {
    public final Property<Boolean> enable = new Property<>(true);

    public KeyboardWedge(BarcodeManager manager) {
        super(manager);
    }
}
