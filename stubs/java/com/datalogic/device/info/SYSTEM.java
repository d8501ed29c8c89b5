// Stand-in for the Datalogic device SDK's SYSTEM info (device only). No scanner engine unless a run
// sets BARCODE_SCANNER_TYPE (e.g. to IMAGER) to play a Datalogic device.
package com.datalogic.device.info;

public final class SYSTEM {
    public static BarcodeScannerType BARCODE_SCANNER_TYPE = BarcodeScannerType.NONE;

    private SYSTEM() {}
}
