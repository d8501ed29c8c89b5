/*
 * Holds EPL constants shared by the printer code: supported resolutions, per-resolution font
 * dimensions in dots, spacing and multiplier limits, and the charset for encoding commands.
 */
package pl.zennonex.xmag.printer.epl;

import android.graphics.Point;

public class EplUtils {
    
    public static final int EPL_INTER_CHARACTER_SPACING = 2;
    public static final int EPL_MAX_FONT_SIZE_MULTIPLIER = 6;

    public interface EplResolution {
        int DPI_203 = 203;
        int DPI_300 = 300;
    }
    
    /**
     * Indexed by font number 1–4, and slot 0 is null. getHrizontalFilling reads x as the character
     * width.
     */
    public static final Point[] EPL_STD_FONTS_203DPI = {null, //0 never used
            new Point(8, 12),//1
            new Point(10, 16),//2
            new Point(12, 20),//3
            new Point(14, 24),//4
    };    
    
    public static final Point[] EPL_STD_FONTS_300DPI = {null, //0 never used
            new Point(12, 20),//1
            new Point(16, 28),//2
            new Point(20, 36),//3
            new Point(24, 44),//4
    };
    
    /**
     * Charset name used by EplLabelPrinter.encode.
     */
    public static final String EPL_ENCODING = "Cp1250";
    
}
