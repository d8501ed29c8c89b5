// Stand-in for the Datalogic decoding SDK's display notification settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class DisplayNotification extends PropertyGroup {
    public final Property<Boolean> enable = new Property<>(true);

    public DisplayNotification(BarcodeManager manager) {
        super(manager);
    }
}
