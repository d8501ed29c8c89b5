/*
 * Builds EPL printer command text for one label and turns it into bytes. getCommand checks the
 * resolution and picks one of two layouts by template name. Each layout places the name, price and
 * barcode by fractions of the label size in dots, and lets EplTextBox fit each text into its
 * rectangle. It then writes the commands in a fixed order: form start, optional debug frames, text
 * and barcode commands, and form end with the copy count. encode converts the finished string to
 * bytes in the EPL charset.
 */
package pl.com.ixvovo.xmag_label_printer.epl;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import pl.com.ixvovo.xmag_label_printer.ConversionUtils;
import pl.com.ixvovo.xmag_label_printer.LabelGenerator;
import pl.com.ixvovo.xmag_label_printer.LabelSettings;
import pl.com.ixvovo.xmag_label_printer.PrintoutValues;
import pl.com.ixvovo.xmag_label_printer.R;

public class EplLabelGenerator implements LabelGenerator {

  /**
   * Used only to look up the localized error message for an unsupported resolution.
   */
  private Context mContext;

  public EplLabelGenerator(Context context) {
    // Keeps the application context rather than the passed one, so holding this generator does not
    // keep a shorter-lived context such as an Activity alive.
    mContext = context.getApplicationContext();
  }

  @Override
  public byte[] encode(String printoutCommand) throws UnsupportedEncodingException {
    // EPL_ENCODING is Cp1250. Characters that Cp1250 cannot map are replaced by the charset's
    // replacement byte instead of failing.
    return printoutCommand.getBytes(EplUtils.EPL_ENCODING);
  }

  /**
   * Barcode layout: the name sits at the top, the barcode in the middle band and the price at the
   * bottom. For a 400x240 dot label the name box is y 12..64, the barcode y 72..168 and the price
   * y 192..228.
   */
  private String generateBarcodeLabel(final int dpi,
                              final int printStartX,
                              final int printStartY,
                              final int labelWidth,
                              final int labelHeight,
                              final PrintoutValues values,
                              final int copies,
                              final boolean drawFrames,
                              int marginX,
                              int marginY,
                              final boolean eplForceStarCharReplacement) {

    // This one adapter, with its margins, is passed to every text box container as well, so all
    // commands of the label go through the same EplCommands instance.
    final EplCommands eplAdapter = new EplCommands(marginX, marginY);

    // UWAGA: Wysokość tekstowych obiektów EPL jest stała i zależy od ustawionej czcionki.
    // Z tego powodu wykorzystywane są procentowe odstępy od brzegów etykiety w celu umieszczenia
    // poszczególnych części etykiety.
    // Nazwa może zajmować więcej niż jedną linię - w razie potrzeby czcionka jest zmniejszana,
    // aby tekst zmieścił się w określonym prostokącie.
    // Cena umieszczona jest z lewej strony, poniżej kodu.
    // Jednowymiarowy kod kreskowy zajmuje środkową część etykiety.

    // Obicznie pozycji i rozmiaru kodu kreskowego jako obiektu drukowanego
    EplBarcode barcode = new EplBarcode(values.barcode, (int)(labelWidth * 0.85f));
    // The barcode is limited to 85% of the width. With width 400 the limit is 340; if the
    // resulting barcode is 300 dots wide, barX = (400 - 300) / 2 = 50.
    int barX = (labelWidth - barcode.getWidth()) / 2; // Na śr.
    // A negative offset means the barcode is wider than the label, so it starts at the left edge
    // instead.
    barX = (barX < 0) ? 0 : barX;
    // The barcode band runs from 30% to 70% of the height: for height 240, barY = 72 and barH =
    // 96.
    int barY = (int)(labelHeight * 0.30);
    int barH = (int)(labelHeight * 0.40);

    // Nazwa wyśrodkowana poziomo nad kodem
    int innerMargin = (int)(labelWidth * 0.06);
    int textStartX = innerMargin;
    int textStartY = (int)(labelHeight * 0.05);
    // innerMargin is taken from both sides: for width 400 it is 24, so textW = 352. textH = 52,
    // because 240 * 0.22 = 52.8 is truncated.
    int textW = labelWidth - 2 * textStartX;
    int textH = (int)(labelHeight * 0.22f);

    // Tekst ceny z lewej pod kodem, poziomo
    int priceStartX = innerMargin;
    // The price band is 80%..95% of the height: 192 and 36 dots for height 240.
    int priceStartY = (int)(labelHeight * 0.80);
    int priceWidth = labelWidth - 2 * priceStartX;
    int priceHeight = (int)(labelHeight * 0.15f);

    // These are the largest sizes tried. getEplTextBoxes steps down to smaller fonts until the
    // lines fit the box height.
    EplFontSize nameTextFont = new EplFontSize(4, 1, dpi);
    EplFontSize priceTextFont = new EplFontSize(4, 1, dpi);
    String priceText = String.format("Cena: " + ConversionUtils.priceToStringForLabel(values.price1) + " PLN");

    // Widths outside 0..65535 are rejected before any command text is built.
    if (labelWidth < 0 || labelWidth > 0xFFFF)
      throw new IllegalArgumentException("EPL illegal label width " + labelWidth);

    // The ratio is passed only to the debug frame commands. Other resolutions are already rejected
    // in generateLabelEplDots, so the default branch guards direct calls.
    int epldpiRatio;
    switch (dpi) {
      case EplUtils.EplResolution.DPI_203:
        epldpiRatio = 1;
        break;
      case EplUtils.EplResolution.DPI_300:
        epldpiRatio = 2;
        break;
      default:
        throw new IllegalArgumentException("EPL illegal resolution " + dpi);
    }

    // Lines that still overflow textH at the smallest font are dropped from the end.
    EplTextBoxContainer nameBoxes = EplTextBox.getEplTextBoxes(eplAdapter,
            values.name,
            textStartX,
            textStartY,
            textW,
            textH,
            nameTextFont,
            EplTextBox.TextVerticalAlignment.TOP,
            EplTextBox.TextHorizontalAlignment.CENTER);
    EplTextBoxContainer priceBoxes = EplTextBox.getEplTextBoxes(eplAdapter,
            priceText,
            priceStartX,
            priceStartY,
            priceWidth,
            priceHeight,
            priceTextFont,
            EplTextBox.TextVerticalAlignment.CENTER,
            EplTextBox.TextHorizontalAlignment.LEFT);

    // Generacja sekwencji komend EPL
    StringBuilder eplCmd = new StringBuilder();
    // The same form name is passed to end, which closes the form.
    eplAdapter.start(eplCmd, eplForceStarCharReplacement, "XmagForm", labelWidth);

    // Debug frame around the whole label.
    if (drawFrames)
      eplAdapter.frame(eplCmd, printStartX, printStartY, labelWidth, labelHeight, epldpiRatio);

    // Debug strip of barcode width over the full height, showing the barcode's horizontal extent.
    if (drawFrames)
      eplAdapter.frame(eplCmd, barX, printStartY, barcode.getWidth(), labelHeight, epldpiRatio);

    // Nazwa (tekstowe boksy)
    nameBoxes.print(eplCmd);

    // The narrow and wide bar widths come from EplBarcode, which sized the barcode to fit 85% of
    // the label width.
    eplAdapter.barcode(eplCmd,
            barX,
            barY,
            barcode.getNarrowBarWidth(),
            barcode.getWideBarWidth(),
            barH,
            barcode.getBarcode());

    // Cena jako oddzielny tekst
    priceBoxes.print(eplCmd);

    // Debug frames for the barcode band, the name box and the price box, drawn after the content.
    if (drawFrames)
      eplAdapter.frame(eplCmd, printStartX, barY, labelWidth, barH, epldpiRatio);

    if (drawFrames)
      eplAdapter.frame(eplCmd, textStartX, textStartY, textW, textH, epldpiRatio);

    if (drawFrames)
      eplAdapter.frame(eplCmd, priceStartX, priceStartY, priceWidth, priceHeight, epldpiRatio);

    // copies is the label's repetition count from the settings.
    eplAdapter.end(eplCmd, "XmagForm", copies);

    return eplCmd.toString();
  }

  /**
   * Any template other than "xmag_price_label" falls back to the barcode layout, including unknown
   * names.
   */
  private String generateLabelEplDots(PrintoutValues values, LabelSettings labelSettings) {
    if (labelSettings.dpi != EplUtils.EplResolution.DPI_203 && labelSettings.dpi != EplUtils.EplResolution.DPI_300)
      throw new IllegalArgumentException(mContext.getString(R.string.printer_resolution_not_supported_epl, labelSettings.dpi));

    // EPL
    String label;
    if (labelSettings.labelTemplate.equals("xmag_price_label")) {
      // Printing starts at 0,0. The godexEmulation setting becomes the star-character replacement
      // flag given to EplCommands.start.
      label = generatePriceLabel(labelSettings.dpi, 0, 0, labelSettings.labelWidthDots, labelSettings.labelHeightDots,
              values, labelSettings.repetitions,
              labelSettings.debugFrames, labelSettings.marginX, labelSettings.marginY,
              labelSettings.godexEmulation);
    } else {
      label = generateBarcodeLabel(labelSettings.dpi, 0, 0, labelSettings.labelWidthDots, labelSettings.labelHeightDots,
              values, labelSettings.repetitions,
              labelSettings.debugFrames, labelSettings.marginX, labelSettings.marginY,
              labelSettings.godexEmulation);
    }

    return label;
  }

  @Override
  public String getCommand(PrintoutValues values, LabelSettings labelSettings) {
      return generateLabelEplDots(values, labelSettings);
  }

  /**
   * Price layout: name at the top, a large price, the unit under it aligned right, and the barcode
   * at the bottom. For height 240: name y 12..64, price box y 72..192, barcode y 192..228.
   */
  private String generatePriceLabel(final int dpi,
                                    final int printStartX,
                                    final int printStartY,
                                    final int labelWidth,
                                    final int labelHeight,
                                    final PrintoutValues values,
                                    final int copies,
                                    final boolean drawFrames,
                                    int marginX,
                                    int marginY,
                                    final boolean eplForceStarCharReplacement) {

    final EplCommands eplAdapter = new EplCommands(marginX, marginY);

    // Rozkład obiektów:
    // - Nazwa w wydzielonym prostokącie u góry
    // - Cena w wydzielonym prostokącie mniej wiecej na jej całej szer.
    // - Jednostka jako napis ustawiony pod ceną, przy prawym boku.
    // - Kod kreskowy na dole, z niewielkim odstępem od dolnej krawędzi
    // UWAGA: Wysokość tekstowych obiektów EPL jest stała i zależy od ustawionej czcionki.
    // Z tego powodu wykorzystywane są procentowe odstępy od brzegów etykiety w celu umieszczenia
    // poszczególnych części etykiety.

    // Obicznie pozycji i rozmiaru kodu kreskowego jako obiektu drukowanego
    EplBarcode barcode = new EplBarcode(values.barcode, (int)(labelWidth * 0.85f));
    int barX = (labelWidth - barcode.getWidth()) / 2; // Na śr.
    barX = (barX < 0) ? 0 : barX;
    // barY and barH are not used for the barcode here. barH is the price box height, and barY
    // (15%) becomes the barcode height.
    int barY = (int)(labelHeight * 0.15);
    int barH = (int)(labelHeight * 0.50);

    // Nazwa wyśrodkowana poziomo nad kodem
    int innerMargin = (int)(labelWidth * 0.06);
    int textStartX = innerMargin;
    int textStartY = (int)(labelHeight * 0.05);
    int textW = labelWidth - 2 * textStartX;
    int textH = (int)(labelHeight * 0.22f);

    // Cena
    int priceStartX = innerMargin;
    int priceStartY = (int)(labelHeight * 0.30);
    int priceWidth = labelWidth - 2 * priceStartX;
    // 95% of the height minus barY. For height 240 this is 228 - 36 = 192, which is both the
    // barcode top and the lower limit of the unit box.
    int priceHeight = (int)(labelHeight * 0.95) - barY;

    EplFontSize nameTextFont = new EplFontSize(4, 1, dpi);
    // The price starts from a much larger multiplier than the name and is shrunk only if it
    // overflows.
    EplFontSize priceTextFont = new EplFontSize(4, 5, dpi);
    EplFontSize priceUomTextFont = new EplFontSize(3, 1, dpi);
    String priceText = ConversionUtils.priceToStringForLabel(values.price1);

    if (labelWidth < 0 || labelWidth > 0xFFFF)
      throw new IllegalArgumentException("EPL illegal label width " + labelWidth);

    int epldpiRatio;
    switch (dpi) {
      case EplUtils.EplResolution.DPI_203:
        epldpiRatio = 1;
        break;
      case EplUtils.EplResolution.DPI_300:
        epldpiRatio = 2;
        break;
      default:
        throw new IllegalArgumentException("EPL illegal resolution " + dpi);
    }

    EplTextBoxContainer nameBoxes = EplTextBox.getEplTextBoxes(eplAdapter,
            values.name,
            textStartX,
            textStartY,
            textW,
            textH,
            nameTextFont,
            EplTextBox.TextVerticalAlignment.TOP,
            EplTextBox.TextHorizontalAlignment.CENTER);

    // Height barH, 120 dots for height 240, so the price box ends at y 192.
    EplTextBoxContainer priceBoxes = EplTextBox.getEplTextBoxes(eplAdapter,
            priceText,
            priceStartX,
            priceStartY,
            priceWidth,
            barH,
            priceTextFont,
            EplTextBox.TextVerticalAlignment.CENTER,
            EplTextBox.TextHorizontalAlignment.CENTER);

    // Starts at the bottom of the price lines and fills the space down to priceHeight. If no price
    // line was laid out, the ending Y is 0 and the box starts at the top. A height below 1 means
    // no height limit in getEplTextBoxes.
    EplTextBoxContainer uomBoxes = EplTextBox.getEplTextBoxes(eplAdapter,
            "PLN / " + values.uom,
            priceStartX,
            priceBoxes.getContainerEndingY(),
            priceWidth,
            priceHeight - priceBoxes.getContainerEndingY(),
            priceUomTextFont,
            EplTextBox.TextVerticalAlignment.CENTER,
            EplTextBox.TextHorizontalAlignment.RIGHT);

    // Generacja sekwencji komend EPL
    StringBuilder eplCmd = new StringBuilder();
    eplAdapter.start(eplCmd, eplForceStarCharReplacement, "XmagForm", labelWidth);

    if (drawFrames)
      eplAdapter.frame(eplCmd, printStartX, printStartY, labelWidth, labelHeight, epldpiRatio);

    if (drawFrames)
      eplAdapter.frame(eplCmd, barX, printStartY, barcode.getWidth(), labelHeight, epldpiRatio);

    // Nazwa (tekstowe boksy)
    nameBoxes.print(eplCmd);

    // Placed at y = priceHeight with height barY, so the barcode covers 80%..95% of the label
    // height.
    eplAdapter.barcode(eplCmd,
            barX,
            priceHeight,
            barcode.getNarrowBarWidth(),
            barcode.getWideBarWidth(),
            barY,
            barcode.getBarcode());

    // Cena jako oddzielny tekst
    priceBoxes.print(eplCmd);
    // Uom jako następny oddzielny tekst, w pozostałej części prostokąta między ceną a kodem
    uomBoxes.print(eplCmd);

    // Frames the barcode band across the whole width.
    if (drawFrames)
      eplAdapter.frame(eplCmd, printStartX, priceHeight, labelWidth, barY, epldpiRatio);

    if (drawFrames)
      eplAdapter.frame(eplCmd, textStartX, textStartY, textW, textH, epldpiRatio);

    // Uses barH, matching the price box height passed to getEplTextBoxes.
    if (drawFrames)
      eplAdapter.frame(eplCmd, priceStartX, priceStartY, priceWidth, barH, epldpiRatio);

    eplAdapter.end(eplCmd, "XmagForm", copies);

    return eplCmd.toString();
  }
}
