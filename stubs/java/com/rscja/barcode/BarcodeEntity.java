// Stand-in for the Chainway barcode SDK's decode result (device only). Result code 1 is a good read.
package com.rscja.barcode;

public class BarcodeEntity {
    private final int mResultCode;
    private final String mBarcodeData;

    public BarcodeEntity(int resultCode, String barcodeData) {
        mResultCode = resultCode;
        mBarcodeData = barcodeData;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getBarcodeData() {
        return mBarcodeData;
    }
}
