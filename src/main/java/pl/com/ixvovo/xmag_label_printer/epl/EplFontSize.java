/*
 * Describes a printer font as a font number, a size multiplier and a resolution, and derives the
 * printed character width and height from that resolution's font table. findNextMaxFontSize
 * searches the number and multiplier pairs for the widest font still narrower than a given one,
 * reusing one scratch copy on each step.
 */
package pl.com.ixvovo.xmag_label_printer.epl;

import android.graphics.Point;

public class EplFontSize {
    private int mFontSymbol;
    private int mFontSizeMultiplier;
    private Point[] mFonts;
    private int mDpi;

    public EplFontSize(int fontSymbol, int fontSizeMultiplier, int dpi) {
        setEplFontSize(fontSymbol, fontSizeMultiplier, dpi);
    }

    public EplFontSize(EplFontSize existingFont) {
        setEplFontSize(existingFont.getFontSymbol(), existingFont.getFontSizeMultiplier(), existingFont.getDpi());
    }

    public void setEplFontSize(int fontSymbol, int fontSizeMultiplier, int dpi) {
        mFonts = getFontsForResolution(dpi);
        mFontSymbol = fontSymbol;
        mFontSizeMultiplier = fontSizeMultiplier;
        mDpi = dpi;
    }

    /**
     * Only the DPI_203 and DPI_300 constants are accepted. Any other value throws
     * IllegalArgumentException, which also makes both constructors fail.
     */
    public static Point[] getFontsForResolution(int dpi) {
        switch (dpi) {
            case EplUtils.EplResolution.DPI_203:
                return EplUtils.EPL_STD_FONTS_203DPI;
            case EplUtils.EplResolution.DPI_300:
                return EplUtils.EPL_STD_FONTS_300DPI;
            default:
                throw new IllegalArgumentException("Illegal printer resolution for EPL language: " + dpi);
        }
    }

    public int getFontSymbol() {
        return mFontSymbol;
    }

    public int getFontSizeMultiplier() {
        return mFontSizeMultiplier;
    }

    /**
     * Base character width times the multiplier, plus 2: a table width of 10 with multiplier 2
     * gives 22. mFontSymbol must be a valid table index.
     */
    public int getTotalFontWidth() {
        return mFonts[mFontSymbol].x * mFontSizeMultiplier + 2;
    }

    public int getTotalFontHeight() {
        return mFonts[mFontSymbol].y * mFontSizeMultiplier + 2;
    }

    public int getDpi() {
        return mDpi;
    }

    /**
     * Keeps the largest total width strictly below the current one. It tries symbols from the last
     * down to 1 (index 0 is never tried) and multipliers 6 down to 1, and on a tie the first pair
     * found stays. Returns null when no pair is narrower.
     */
    public static EplFontSize findNextMaxFontSize(EplFontSize currentFont) {
        Point[] f = getFontsForResolution(currentFont.mDpi);
        EplFontSize temp = new EplFontSize(currentFont);
        int basicFontWidth = currentFont.getTotalFontWidth();
        EplFontSize maxFontSize = null;
        int maxLen = 0;

        for (int symbol = f.length - 1; symbol > 0; symbol--) {
            for (int multiplier = 6; multiplier > 0; multiplier--) {
                //compute max length
                temp.setEplFontSize(symbol, multiplier, currentFont.getDpi());
                int maxLength = temp.getTotalFontWidth();

                if (basicFontWidth > maxLength && maxLength > maxLen) {
                    maxLen = maxLength;
                    maxFontSize = new EplFontSize(temp);
                }
            }
        }

        return maxFontSize;
    }
}
