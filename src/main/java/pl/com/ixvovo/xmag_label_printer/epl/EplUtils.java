package pl.com.ixvovo.xmag_label_printer.epl;

import android.graphics.Point;

public class EplUtils {

  /**
   * All command text is encoded with this code page before it is sent.
   */
  public static final String EPL_ENCODING = "Cp1250";
  public static final int EPL_MAX_FONT_SIZE_MULTIPLIER = 6;
  public static final int EPL_INTER_CHARACTER_SPACING = 2;

  static public interface EplResolution {
    public static final int DPI_203 = 203;
    public static final int DPI_300 = 300;
  }

  // Szerokość x wysokość znaku standardowych czcionek w punktach
  public static final Point[] EPL_STD_FONTS_203DPI = {
    null,
    new Point(8, 12),
    new Point(10, 16),
    new Point(12, 20),
    new Point(14, 24)
  };

  // Szerokość x wysokość znaku standardowych czcionek w punktach
  public static final Point[] EPL_STD_FONTS_300DPI = {
    null,
    new Point(12, 20),
    new Point(16, 28),
    new Point(20, 36),
    new Point(24, 44)
  };
}
