// Stand-in for the Datalogic decoding SDK's good-read tone modes (device only).
package com.datalogic.decode.configuration;

public enum ToneNotificationMode {
    NONE,
    BEEP
}
