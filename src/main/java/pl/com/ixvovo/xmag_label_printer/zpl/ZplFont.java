package pl.com.ixvovo.xmag_label_printer.zpl;

/**
 * @brief Model ZPL fontu. Przechowuje jego wielkosc, oferuje obliczenia na jego podstawie
 * np computeTextWidthInDots()
 */
public class ZplFont {

    /**
     * C and D share one set of metrics, and only the symbol 'C' is ever emitted for it.
     */
    public enum ZplFontType {
        A,
        B,
        C_D,
        E,
        F,
        G,
        H
    }

    private char mSymbol;
    private int mWidth;
    private int mHeight;
    private int mInterCharacterGap; //in dots
    private int mBaseline; //Y offset from top to baseline
    /**
     * All getters multiply the base metrics (dots at scale 1) by this value.
     */
    private int mScale = 1; //1 to 10

    public ZplFont(ZplFontType type) {
        switch (type) {
            case A:
                mSymbol = 'A';
                mWidth = 5;
                mHeight = 9;
                mBaseline = 7;
                mInterCharacterGap = 1;
                break;
            case B:
                mSymbol = 'B';
                mWidth = 7;
                mHeight = 11;
                mBaseline = 11;
                mInterCharacterGap = 2;
                break;
            case C_D:
                mSymbol = 'C';
                mWidth = 10;
                mHeight = 18;
                mBaseline = 14;
                mInterCharacterGap = 2;
                break;
            case E:
                mSymbol = 'E';
                mWidth = 15;
                mHeight = 28;
                mBaseline = 23;
                mInterCharacterGap = 5;
                break;
            // F uses the baseline from the ZPL font matrix.
            case F:
                mSymbol = 'F';
                mWidth = 13;
                mHeight = 26;
                mBaseline = 21;
                mInterCharacterGap = 3;
                break;
            case G:
                mSymbol = 'G';
                mWidth = 40;
                mHeight = 60;
                mBaseline = 48;
                mInterCharacterGap = 8;
                break;
            case H:
                mSymbol = 'H';
                mWidth = 13;
                mHeight = 21;
                mBaseline = 21;
                mInterCharacterGap = 6;
                break;
        }
    }

    /**
     * @brief ICG = Inter Character Gap. Jest to odstep miedzy znakami, poniewaz czcionka matrycowa ma to narzucone.
     */
    public int getICG() {
        return mInterCharacterGap * mScale;
    }

    public int getWidth() {
        return mWidth * mScale;
    }

    /**
     * Computes the width of a monospace font from character width and inter character gap.
     *
     * @return Returns width of the next character, in dots.
     */
    public int getWidthWithSpacing() {
        return getWidth() + getICG();
    }

    public int getHeight() {
        return mHeight * mScale;
    }

    public int getBaseline() {
        return mBaseline * mScale;
    }

    public char getSymbol() {
        return mSymbol;
    }

    /**
     * @param scale Enlarges symbol size. 1 is native, 3 is 3 times is wider and taller from native.
     *              Values below 1 give 1, values above 10 give 10.
     */
    public void setScale(int scale) {
        // Clamps the scale to the range 1..10. Example: 0 gives 1 and 15 gives 10.
        if (scale < 1) {
            mScale = 1;
        } else {
            mScale = Math.min(scale, 10);
        }
    }


    /**
     * Przelicza szerokość napisu [w punktach] dla tej czcionki
     *
     * @param textLen how many characters
     * @return Szerokość napisu w punktach
     */
    public int computeTextWidthInDots(int textLen) {
        // Monospace width. Example: C_D at scale 1 is (10 + 2) * 5 characters = 60 dots, and at
        // scale 2 it is 120.
        int numberOfCharactersLogicalWidth = getWidth() + getICG();
        return textLen * numberOfCharactersLogicalWidth;
    }

    /**
     * Return a largest character width that fits textLen characters into maxWidth
     * @param textLen how many characters
     * @param maxWidth in dots
     * @return Optimal dot width
     */
    public static int findOptimalFontWidthWithSpacing(int textLen, int maxWidth) {
        // Integer division, so textLen 0 throws ArithmeticException. Example: 26 characters in 716
        // dots gives 27.
        return maxWidth / textLen;
    }

    public void setWidthWithSpacing(int wantedSpacing) {
        // The wanted width is divided by the spacing at the current scale and truncated. Call it
        // on a font still at scale 1, otherwise the result is relative to the old scale. Example:
        // wanted 27 with C_D spacing 12 gives scale 2.
        setScale(wantedSpacing / getWidthWithSpacing());
    }
}
