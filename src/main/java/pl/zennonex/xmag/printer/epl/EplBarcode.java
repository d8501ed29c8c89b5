/*
 * Sizes a barcode to fit a given width in dots. The constructor picks a narrow bar width between
 * 10 and 1 dots and then records the total width that results. The wide bar is always three times
 * the narrow bar.
 */
package pl.zennonex.xmag.printer.epl;

public class EplBarcode {
    private static final int MAX_NARROW_BAR_WIDTH = 10;
    private static final int MIN_NARROW_BAR_WIDTH = 1;
    private static final int MIN_WIDE_BAR_WIDTH = MIN_NARROW_BAR_WIDTH * 2;
    private static final int MAX_WIDE_BAR_WIDTH = MAX_NARROW_BAR_WIDTH * 3;

    private int mNarrowBarWidth;
    private int mBarcodeWidth;
    private String mBarcode;
    private int mPlaceholderWidth;

    public EplBarcode(String barcode, int maxBarcodeWidthInDots) {
        mPlaceholderWidth = maxBarcodeWidthInDots;
        mBarcode = barcode;
        mNarrowBarWidth = findGoodBarcodeBarWidthInDots(mPlaceholderWidth, mBarcode.length());
        mBarcodeWidth = computeBarcodeWidthInDots(mNarrowBarWidth, mBarcode.length());
    }

    // Picks the widest narrow bar (down to the minimum) for which the barcode still fits the placeholder.
    private int findGoodBarcodeBarWidthInDots(int placeholderWidth, int barcodeLength) {
        int barWidth = MAX_NARROW_BAR_WIDTH;

        // For a 12-character barcode the width is barWidth*168. With a 400-dot placeholder, widths
        // 10 down to 3 are too wide, so 2 is chosen (336 dots). The loop stops at 1 even if the
        // result still exceeds the placeholder.
        while (computeBarcodeWidthInDots(barWidth, barcodeLength) > placeholderWidth && barWidth > MIN_NARROW_BAR_WIDTH) {
            barWidth--;
        }

        return barWidth;
    }

    public int getNarrowBarWidth() {
        return mNarrowBarWidth;
    }

    public int getWideBarWidth() {
        return mNarrowBarWidth * 3;
    }

    public int getWidth() {
        return mBarcodeWidth;
    }

    public String getBarcode() {
        return mBarcode;
    }

    // 11 modules per character plus 36 modules of fixed overhead, each module being barWidth dots wide.
    private static int computeBarcodeWidthInDots(int barWidth, int barcodeLength) {
        int barcodeWidthInDots = 0;

        if (barcodeLength != 0) {
            // An empty barcode gets width 0, so for any non-negative placeholder the search keeps
            // the maximum bar width.
            barcodeWidthInDots = barWidth * ((11 * barcodeLength) + 36);
        }
        return barcodeWidthInDots;
    }

}
