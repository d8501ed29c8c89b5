/*
 * Sizes a barcode to fit a given width in dots. The constructor picks the widest module width from
 * 10 down to 1 whose total width fits, then stores that module width and the resulting barcode
 * width for the label layout to read back.
 */
package pl.zennonex.xmag.printer.zpl;

public class ZplBarcode {
    private static final int MAX_MODULE_WIDTH = 10;
    private int mPlaceholderWidth;
    private String mBarcode;
    private int mModuleWidth;
    private int mBarcodeWidth;

    /**
     * Creates new barcode to fit on label.
     * 
     * @param barcode
     *            Barcode content
     * @param placeholderWidth
     *            Available width
     */
    public ZplBarcode(String barcode, int placeholderWidth) {
        this.mPlaceholderWidth = placeholderWidth;
        this.mBarcode = barcode;
        this.mModuleWidth = findGoodModuleWidthInDots(mPlaceholderWidth, mBarcode.length());
        this.mBarcodeWidth = computeBarcodeWidthInDots(mModuleWidth, mBarcode.length());
    }

    /**
     * Steps down from 10 until the width fits or 1 is reached, so 1 is returned even when nothing
     * fits. For example, 12 characters are 36 + 132 = 168 modules, so a width of 340 gives module
     * 2 (336 dots). An empty barcode keeps 10.
     */
    private int findGoodModuleWidthInDots(int inBarcodeWidth, int inBarcodeLength) {
        int optimalModuleWidth = MAX_MODULE_WIDTH;
        while (computeBarcodeWidthInDots(optimalModuleWidth, inBarcodeLength) > inBarcodeWidth && optimalModuleWidth > 1) {
            optimalModuleWidth--;
        }
        return optimalModuleWidth;
    }

    public int getBarcodeWidth() {
        return mBarcodeWidth;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public int getPlaceholderWidth() {
        return mPlaceholderWidth;
    }

    /**
     * Returns printed module width in dots.
     */
    public int getModuleWidth() {
        return mModuleWidth;
    }

    private static int computeBarcodeWidthInDots(int moduleWidth, int length) {
        // barcode width in modules: 36 + 11 * length
        return length == 0 ? 0 : moduleWidth * (36 + (11 * length));
    }
}
