/*
 * Callback through which scanners deliver decoded barcodes and ask whether to play a sound or
 * vibrate.
 */
package pl.com.ixvovo.scanner;

public interface BarcodeScannerListener {
    void onReceiveBarcode(String barcode);

    boolean isSoundEnabled();

    boolean isVibrationEnabled();
}
