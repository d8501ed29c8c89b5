package pl.zennonex.xmag.printer.epl;

import android.graphics.Point;

public class EplFontSize {
    private int mFontSymbol;
    private int mFontSizeMultiplier;
    private int mDpi;
    /**
     * Per-font dot sizes for mDpi, indexed by font symbol, with x as width and y as height.
     */
    private Point[] mFonts;

    public EplFontSize(int fontSymbol, int fontSizeMultiplier, int dpi) {
        setEplFontSize(fontSymbol, fontSizeMultiplier, dpi);
    }

    public EplFontSize(EplFontSize fontSize) {
        setEplFontSize(fontSize.getFontSymbol(), fontSize.getFontSizeMultiplier(), fontSize.getDpi());
    }

    public void setEplFontSize(int fontSymbol, int fontSizeMultiplier, int dpi) {
        // The table is looked up first, so an unsupported dpi throws before any field changes.
        mFonts = getFontsForResolution(dpi);
        mFontSymbol = fontSymbol;
        mFontSizeMultiplier = fontSizeMultiplier;
        mDpi = dpi;

    }

    public static Point[] getFontsForResolution(int dpi) {
        Point[] fonts;
        // Only 203 and 300 dpi have tables. Any other value throws.
        switch (dpi) {
            case 203:
                fonts = EplUtils.EPL_STD_FONTS_203DPI;
                break;
            case 300:
                fonts = EplUtils.EPL_STD_FONTS_300DPI;
                break;
            default:
                throw new IllegalArgumentException("Illegal printer resolution for EPL language: " + dpi);
        }
        return fonts;
    }

    public int getFontSymbol() {
        return mFontSymbol;
    }

    public int getFontSizeMultiplier() {
        return mFontSizeMultiplier;
    }

    /**
     * Computes font width size in a printer's dots along with white space padding the font.
     * @return  Returns the total font width including width of white space padding the font.
     */
    public int getTotalFontWidth() {
        //TODO: confirm how many dots of padding surround a font (assumed 1 on each side)
        int fontWidth = 1*2;
        // The font symbol is used directly as an index and must be valid for the table. Example:
        // multiplier 2 with a font x of 10 gives 2 + 20 = 22 dots.
        return fontWidth + mFontSizeMultiplier*mFonts[mFontSymbol].x;
    }

    /**
     * Computes font height size in a printer's dots along with white space separating two fonts in consecutive lines.
     * @return  Returns the total font height including height of white space padding fonts in consecutive lines.
     */
    public int getTotalFontHeight() {
        //TODO: confirm how many dots is separate two fonts in consecutive lines (assumed 1 each up and down)
        int fontHeight = 1*2;
        return fontHeight + mFontSizeMultiplier*mFonts[mFontSymbol].y;
    }


    public int getDpi() {
        return mDpi;
    }

    /**
     * Finds the widest font size available in language emulation of EPL2 printer whose total width is still smaller than the total
     * width of given fontSize param.
     * @param fontSize the font size to compare against
     * @return the found font size, or null when there is none
     */
    public static EplFontSize findNextMaxFontSize(EplFontSize fontSize) {
        Point[] fonts = EplFontSize.getFontsForResolution(fontSize.mDpi);
        // One mutable probe is reused for every candidate. The best match is copied, so later
        // probing does not change it.
        EplFontSize currentTestedFontSize = new EplFontSize(fontSize);
        int currentTestedFontWidth ;
        int initialFontWidth = fontSize.getTotalFontWidth();
        int nextBestFontWidth = 0;
        EplFontSize nextBestFontSize = null;

        // go from the biggest size to the smallest size
        for (int fontSymbol = fonts.length-1; fontSymbol > 0; fontSymbol--) {

            // Multipliers are tried from 6 down to 1.
            for (int fontSizeMultiplier = 6; fontSizeMultiplier > 0; fontSizeMultiplier--) {
                currentTestedFontSize.setEplFontSize(fontSymbol, fontSizeMultiplier, fontSize.getDpi());
                currentTestedFontWidth = currentTestedFontSize.getTotalFontWidth();

                // Only strictly narrower widths qualify, and the widest of them wins. On equal
                // widths the first one found, with the higher symbol and then the higher
                // multiplier, is kept. The result is null when nothing is narrower.
                if (initialFontWidth <= currentTestedFontWidth) {
                    continue;
                }
                else if (nextBestFontWidth < currentTestedFontWidth) {
                    nextBestFontSize = new EplFontSize(currentTestedFontSize);
                    nextBestFontWidth = currentTestedFontWidth;
                }
            }
        }

        return nextBestFontSize;
    }
}
