// Stand-in for the Chainway barcode SDK's BarcodeFactory (device only): hands out the one decoder.
package com.rscja.barcode;

public class BarcodeFactory {
    private static final BarcodeFactory INSTANCE = new BarcodeFactory();
    private final BarcodeDecoder mDecoder = new BarcodeDecoder();

    private BarcodeFactory() {}

    public static BarcodeFactory getInstance() {
        return INSTANCE;
    }

    public BarcodeDecoder getBarcodeDecoder() {
        return mDecoder;
    }
}
