/*
 * Fits a barcode into a width limit by picking the widest narrow-bar width, from 10 dots down to
 * 1, whose total width stays within maxWidth. The constructor computes the bar width and the total
 * width once, and the getters expose them for building the barcode command.
 */
package pl.com.ixvovo.xmag_label_printer.epl;

public class EplBarcode {
    private static final int MAX_NARROW_BAR_WIDTH = 10;
    private static final int MAX_WIDE_BAR_WIDTH = 30;
    private static final int MIN_NARROW_BAR_WIDTH = 1;
    private static final int MIN_WIDE_BAR_WIDTH = 2;

    private final int mNarrowBarWidth;
    private final int mBarcodeWidth;
    private final String mBarcode;

    public EplBarcode(String barcode, int maxWidth) {
        mBarcode = barcode;
        mNarrowBarWidth = findGoodBarcodeBarWidthInDots(maxWidth, barcode.length());
        mBarcodeWidth = computeBarcodeWidthInDots(mNarrowBarWidth, barcode.length());
    }

    /**
     * Total width is (characters × 11 + 36) × narrow bar width. A 13-character code at 4 dots
     * gives (143 + 36) × 4 = 716.
     */
    private static int computeBarcodeWidthInDots(int narrowBarWidth, int barcodeLength) {
        if (barcodeLength == 0) {
            return 0;
        }

        int codeLength = 11;
        int linesForStartAndEndframe = 36;

        int barcodeLinesWidth = barcodeLength * codeLength + linesForStartAndEndframe;
        return barcodeLinesWidth * narrowBarWidth;
    }

    /**
     * With maxWidth 800 and 13 characters, 10 dots gives 1790, and each step down shrinks the
     * width until 4 dots gives 716, the first to fit. If even 1 dot is too wide, 1 is returned
     * anyway and getWidth exceeds the limit.
     */
    private int findGoodBarcodeBarWidthInDots(int maxWidth, int length) {
        int barWidthInDots = MAX_NARROW_BAR_WIDTH;

        while (true) {
            int barWidth = computeBarcodeWidthInDots(barWidthInDots, length);

            if (barWidth <= maxWidth || barWidthInDots <= MIN_NARROW_BAR_WIDTH) {
                return barWidthInDots;
            }

            --barWidthInDots;
        }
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
}
