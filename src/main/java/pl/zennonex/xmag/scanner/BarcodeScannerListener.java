/*
 * Receives each code or tag a scanner decodes, wrapped in a BarcodeInfo.
 */
package pl.zennonex.xmag.scanner;

import pl.zennonex.xmag.BarcodeInfo;

public interface BarcodeScannerListener {
    void onReceiveBarcode(BarcodeInfo data);
}
