// Stand-in for the ZBar library's scanner settings (camera decoding; the decoding is done by
// com.google.zxing:core, see ImageScanner).
package net.sourceforge.zbar;

public final class Config {
    /** Scan every n-th column with vertical scan lines (0: none). */
    public static final int X_DENSITY = 1;
    /** Scan every n-th row with horizontal scan lines (0: none). */
    public static final int Y_DENSITY = 2;

    private Config() {}
}
