// Stand-in for the Datalogic device SDK's scanner engine types (device only).
package com.datalogic.device.info;

public enum BarcodeScannerType {
    NONE,
    IMAGER
}
