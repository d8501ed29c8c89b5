// Stand-in for the Datalogic decoding SDK's decoding notification settings group (device only).
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;

public class DecodingNotification extends PropertyGroup {
    public final Property<ToneNotificationMode> goodReadAudioMode = new Property<>(ToneNotificationMode.BEEP);
    public final Property<Integer> goodReadDuration = new Property<>(0);
    public final Property<Integer> goodReadAudioVolume = new Property<>(0);

    public DecodingNotification(BarcodeManager manager) {
        super(manager);
    }
}
