package pl.com.ixvovo.xmag_label_printer.zpl;

/**
 * Fits a barcode into a placeholder by choosing an integer module width. Its width in dots is (36
 * + 11 * characters) * module width.
 */
public class ZplBarcode {
    private static final int MAX_MODULE_WIDTH = 10;

    private String mBarcode;
    private int mModuleWidth;
    private int mBarcodeWidth;
    private int mPlaceholderWidth;

    public ZplBarcode(String barcode, int placeholderWidth) {
        mPlaceholderWidth = placeholderWidth;
        mBarcode = barcode;
        // A null barcode throws here, because length() is called in the constructor.
        mModuleWidth = findGoodModuleWidthInDots(placeholderWidth, mBarcode.length());
        mBarcodeWidth = computeBarcodeWidthInDots(mModuleWidth, mBarcode.length());
    }

    /**
     * Finds the largest barcode module width in dots (from MAX_MODULE_WIDTH down to 1)
     * for which the barcode fits into dotWidth.
     * Since the module width should be an integer the final width is always a compromise where you must not fit the barcode
     * to the full dotWidth.
     *
     * @param dotWidth placeholder to fit the barcode to.
     * @param length size of the barcode (number of encoded characters)
     * @return module width in dots, at least 1
     */
    private int findGoodModuleWidthInDots(int dotWidth, int length) {
        int moduleWidth;
        // Tries module widths from 10 down to 1. Example: 10 characters need 146 modules, and the
        // placeholder is 400 dots. Width 3 gives 438, which is too wide, so 2 is chosen (292
        // dots). The loop stops at 1 even if the barcode is still too wide, so getBarcodeWidth()
        // can exceed the placeholder.
        for (moduleWidth = MAX_MODULE_WIDTH;
             computeBarcodeWidthInDots(moduleWidth, length) > dotWidth && moduleWidth > 1;
             moduleWidth--);
        return moduleWidth;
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

    public int getModuleWidth() {
        return mModuleWidth;
    }

    private static int computeBarcodeWidthInDots(int moduleWidth, int length) {
        // Fixed overhead of the barcode, in modules; each character takes 11 modules
        final int BARCODE_OVERHEAD_MODULES = 36;
        // An empty barcode has width 0, so any non-negative placeholder accepts MAX_MODULE_WIDTH.
        if (length == 0) {
            return 0;
        }
        return BARCODE_OVERHEAD_MODULES * moduleWidth + (length) * (11 * moduleWidth);
    }
}
