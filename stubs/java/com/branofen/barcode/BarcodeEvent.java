// Stand-in for the Zebex (branofen) barcode SDK's event (device only). "SCANNER_READ" tells that a
// code was read.
package com.branofen.barcode;

public class BarcodeEvent {
    private final String mOrder;

    public BarcodeEvent(String order) {
        mOrder = order;
    }

    public String getOrder() {
        return mOrder;
    }
}
