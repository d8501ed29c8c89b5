// Stand-in for the Zebex (branofen) barcode SDK's listener (device only).
package com.branofen.barcode;

public interface BarcodeListener {
    void barcodeEvent(BarcodeEvent event);
}
