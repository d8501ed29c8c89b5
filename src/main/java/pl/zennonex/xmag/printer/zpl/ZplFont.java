/*
 * Holds the dot dimensions of one built-in ZPL font at scale 1, plus an integer scale that every
 * size getter multiplies in. Layout code creates a font, rescales it with setWidthWithSpacing to
 * fill a width, then reads the scaled height, baseline and widths to place text.
 */
package pl.zennonex.xmag.printer.zpl;

/**
 * Represent font initial parameters.
 */
public class ZplFont {
    public enum ZplFontType {
        A, B, C_D, E, F, G, H;
    }

    /**
     * Multiplier applied by every size getter; setScale keeps it within 1 to 10.
     */
    private int mScale = 1;
    private char mSymbol;
    private int mHeight;
    private int mBaseline;
    private int mWidth;
    private int mInterCharacterGap;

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
            // One enum value stands for two fonts here and emits the symbol 'C'.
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
                mHeight = 21;
                mBaseline = 21;
                mWidth = 13;
                mInterCharacterGap = 6;
                break;
        }
    }

    public int getICG() {
        return mInterCharacterGap * mScale;
    }

    public int getWidth() {
        return mWidth * mScale;
    }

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
     * Set font scale.
     *
     * @param scale Scale factor.
     */
    public void setScale(int scale) {
        if (scale < 1) {
            mScale = 1;
        } else if (scale > 10) {
            mScale = 10;
        } else {
            this.mScale = scale;
        }
    }

    /**
     * Counts a gap after every character, including the last. For example, 5 characters of C_D at
     * scale 1 take 5 × (10 + 2) = 60 dots.
     */
    public int computeTextWidthInDots(int characterCount) {
        int interCharSpace = (getWidth() + getICG());
        return characterCount * interCharSpace;
    }

    /**
     * Find rough font width with inter-character gap to use as initial value.
     *
     * @param numCharacters  Number of characters.
     * @param numberOfDots Available number of dots.
     */
    public static int findOptimalFontWidthWithSpacing(int numCharacters, int numberOfDots) {
        // Integer division drops the remainder, and a numCharacters of zero throws
        // ArithmeticException.
        return numberOfDots / numCharacters;
    }

    /**
     * Rescale font to use <code>numberOfDots</code> dots.
     */
    public void setWidthWithSpacing(int numberOfDots) {
        // Divides by the width at the current scale, which is the scale-1 width on a fresh font.
        // For C_D (12 dots with gap), 70 dots gives scale 5. A result below 1, such as from 11
        // dots, is raised to 1 by setScale.
        int scale = numberOfDots / getWidthWithSpacing();
        setScale(scale);
    }
}
