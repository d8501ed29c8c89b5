package pl.com.ixvovo.xmag_label_printer.epl;

import android.graphics.Point;

import java.util.LinkedList;

import pl.com.ixvovo.xmag_label_printer.ConversionUtils;

// Logiczny obiekt tekstowy EPL z wyrównaniem pionowym i poziomym.
// Tekst dzielony jest na linie mieszczące się w przekazanym boksie; w razie potrzeby
// czcionka jest zmniejszana, a nadmiarowe linie obcinane.

public class EplTextBox {

  public String mText;
  public int mStartX;
  public int mStartY;
  public int mWidth;
  public int mHeight;

  /**
   * One printed line of text, with its top-left corner and size in dots.
   */
  public EplTextBox(String text, int startX, int startY, int w, int h) {
    mText = text;
    mStartX = startX;
    mStartY = startY;
    mWidth = w;
    mHeight = h;
  }

  public enum TextVerticalAlignment {
    TOP,
    CENTER
  }

  public enum TextHorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
  }

  // Zwracamy sekwencje komend EPL,
  // - x i y są względne w ramach etykiety
  static public EplTextBoxContainer getEplTextBoxes(
          EplCommands eplAdapter,
          String text,
          int x, int y,
          int w, int h,
          EplFontSize maxFontSize,
          TextVerticalAlignment tva,
          TextHorizontalAlignment tha) {

    // Wymiary mniejsze od 1 oznaczają brak ograniczenia
    if (w < 1) w = Integer.MAX_VALUE;
    // A width or height below 1 means no limit in that direction.
    if (h < 1) h = Integer.MAX_VALUE;

    // The font table must match the dpi of the requested font; any other dpi throws.
    Point[] fonts;
    if (maxFontSize.getDpi() == EplUtils.EplResolution.DPI_203)
      fonts = EplUtils.EPL_STD_FONTS_203DPI;
    else if (maxFontSize.getDpi() == EplUtils.EplResolution.DPI_300)
      fonts = EplUtils.EPL_STD_FONTS_300DPI;
    else
      throw new IllegalArgumentException("Illegal printer resolution for EPL language: " + maxFontSize.getDpi());

    EplFontSize fontSize = maxFontSize;
    EplFontSize nextFontSize = fontSize;
    boolean fillBox;
    // Decrease the font size while the text does not fit into the box height;
    // the last non-null font size is kept
    LinkedList<String> textLines = new LinkedList<>();
    // Shrinks the font while the wrapped lines are taller than h. It stops at the first fit, or
    // when findNextMaxFontSize returns null, in which case the last font tried is kept.
    do {
      fontSize = nextFontSize;
      textLines = splitText(text, fontSize, w);
      // Force printig fits into box height
      fillBox = (textLines.size() * fontSize.getTotalFontHeight()) > h ? true : false;
    } while (fillBox && (nextFontSize = EplFontSize.findNextMaxFontSize(fontSize)) != null);

    // Jeśli nawet najmniejsza czcionka się nie mieści, usuwamy nadmiarowe linie od końca
    if (fillBox && textLines.size() != 0) {
      // Even the smallest font overflows, so trailing lines are dropped until the rest fits. The
      // list may end up empty.
      do {
        textLines.removeLast();
      } while (textLines.size() * fontSize.getTotalFontHeight() > h && textLines.size() != 0);
    }

    return convertStringList(
            eplAdapter, textLines, x, y, fontSize, w, h, tva, tha);
  }

  static private EplTextBoxContainer convertStringList(
          EplCommands eplAdapter,
          LinkedList<String> textLines,
          int x, int y,
          EplFontSize fontSize,
          int w, int h,
          TextVerticalAlignment tva,
          TextHorizontalAlignment tha) {

    EplTextBox[] textBoxes = new EplTextBox[textLines.size()];

    // Wyrównanie w pionie: jeśli tekst mieści się w boksie, wolne miejsce rozkładane jest
    // równo jako odstępy między liniami; w przeciwnym razie tekst zaczyna się od góry
    int textHeight = textLines.size() * fontSize.getTotalFontHeight();
    // In CENTER mode, the spare height is split into equal gaps above, between and below the
    // lines. For example, h 100 with 2 lines of 30 gives (100 - 60) / 3 = 13, so the lines start
    // at y+13 and y+56. In TOP mode, or when the text does not fit, the gap is 0.
    int gapPerLine = ((tva == TextVerticalAlignment.CENTER && textHeight < h && h != Integer.MAX_VALUE && textHeight > 0) ?
            ((h - textHeight) / (textLines.size() + 1)) : 0);

    int textLineIndex = 0;
    for (String textLine : textLines) {

      // Wylicz centrowanie w poziomie w stosunku do podanego boksa
      int lineWidth = eplComputeTextBoxWidthDots(textLine.length(), fontSize);
      int lineHeight = fontSize.getTotalFontHeight();
      int offsetX = 0;

      // Tekst przy szerokości granicznej nie da się centrować
      if (lineWidth < w && w != Integer.MAX_VALUE) {
        if (tha == TextHorizontalAlignment.CENTER)
          offsetX = (w - lineWidth) / 2;
        else if (tha == TextHorizontalAlignment.RIGHT)
          offsetX = w - lineWidth;
      }

      // Each box is exactly one line tall and as wide as its text.
      textBoxes[textLineIndex++] = new EplTextBox(textLine, x + offsetX, y + gapPerLine, lineWidth, lineHeight);

      y += (fontSize.getTotalFontHeight() + gapPerLine);
    }

    return new EplTextBoxContainer(textBoxes, fontSize, eplAdapter);
  }

  // Szerokość tekstu w pkt
  static public int eplComputeTextBoxWidthDots(int textLength, EplFontSize fontSize) {
    // The width is the number of characters times the per-character width of the font.
    return (textLength != 0 ? textLength * fontSize.getTotalFontWidth() : 0);
  }

  static private LinkedList<String> splitText(String text, EplFontSize fontSize, int totalWidth) {

    LinkedList<String> lines = new LinkedList<>();
    // Text containing a space is split on whitespace runs. Text with no space, even if it contains
    // tabs, is treated as a single word.
    text = text.trim();

    String buffer = "";
    // Tekst bez spacji traktowany jest jako jedno słowo
    String[] words = text.contains(" ") ? text.split("\\s+") : new String[] { text };

    for (String word : breakTooLongWords(words, fontSize, totalWidth)) {

      // Linia z kolejnym słowem przekroczyłaby szerokość boksa
      if (eplComputeTextBoxWidthDots(buffer.length() + 1 + word.length(), fontSize) >
              (totalWidth - fontSize.getTotalFontWidth())) {
        // Pusty bufor: słowo trafia do osobnej linii
        if (buffer.isEmpty())
          lines.addLast(word);
        // Inaczej zapisujemy bufor i zaczynamy nowy od tego słowa
        else {
          lines.addLast(buffer);
          buffer = word;
        }

        continue;
      }

      // Słowo mieści się w bieżącej linii
      if (!buffer.isEmpty())
        buffer += " ";
      buffer += word;
    }

    // Flushes the last partial line.
    if (!buffer.isEmpty()) lines.addLast(buffer.trim());

    return lines;
  }

  // Dzieli słowa dłuższe niż mieści się w jednej linii
  static private LinkedList<String> breakTooLongWords(String[] source, EplFontSize fontSize, int maxLineWidth) {
    // This is one character less than fits on a line. For example, width 352 and character width
    // 10 give 35 - 1 = 34.
    int maxChunkLength = (maxLineWidth / fontSize.getTotalFontWidth()) - 1;
    LinkedList<String> buffer = new LinkedList<>();
    for (String rawWord : source) {
      if (rawWord.length() > maxChunkLength)
        buffer.addAll(ConversionUtils.breakTooLongWord(rawWord, maxChunkLength));
      else
        buffer.add(rawWord);
    }
    return buffer;
  }

  /**
   * Repeats fillingChars while the result stays shorter than lineLengthPx. For example, "-" with
   * 8-dot characters and length 40 gives 4 characters (32 dots). Widths always come from the 203
   * dpi table.
   */
  public static String getHrizontalFilling(String fillingChars, int fontId, int lineLengthPx) {
    StringBuilder filling = new StringBuilder();

    // fontId to indeks w EPL_STD_FONTS_203DPI
    int fontCharWidth = EplUtils.EPL_STD_FONTS_203DPI[fontId].x;
    int fullRepetitions = fillingChars.length();
    for (int i = fullRepetitions; (i * fontCharWidth < lineLengthPx); i += fillingChars.length())
      filling.append(fillingChars);

    return filling.toString();
  }
}
