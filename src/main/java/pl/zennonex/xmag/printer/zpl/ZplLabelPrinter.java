/*
 * Turns a product title, barcode, price and unit into a complete ZPL label string and sends it to
 * a printer as US-ASCII bytes. print and getCommand both go through generateLabelZplDots, which
 * checks the resolution and picks one of two layouts by mode. Each layout derives margins, font
 * scales and positions as fractions of the label size in dots and wraps the title to fit. It then
 * emits commands through ZplCommands in the order start, module width, optional guide boxes,
 * fields, end. Label size, resolution and emulation flag are fixed per instance, while margins and
 * copy count come with each call.
 */
package pl.zennonex.xmag.printer.zpl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import pl.zennonex.xmag.printer.LabelPrinter;
import pl.zennonex.xmag.printer.datalink.PrinterDataLink;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.LogUtils;

public class ZplLabelPrinter implements LabelPrinter {
    private int mLabelWidthDots;
    private int mLabelHeightDots;
    private int mDpi;
    private boolean mGodexEmulation;

    public ZplLabelPrinter(int labelWidthDots, int labelHeightDots, int dpi, boolean useGodexEmulation) {
        mLabelWidthDots = labelWidthDots;
        mLabelHeightDots = labelHeightDots;
        mDpi = dpi;
        mGodexEmulation = useGodexEmulation;
    }

    @Override
    public byte[] encode(String plainTextCommand) throws UnsupportedEncodingException {
        // String.getBytes replaces characters outside US-ASCII with '?', so titles pass through
        // replacePolishCharacters before reaching here.
        return plainTextCommand.getBytes(ZplUtils.ZPL_ENCODING);
    }

    /**
     * Greedy word wrap: each word joins the current line while the estimated width of the joined
     * text stays within weight, otherwise it starts a new line. A single word wider than weight
     * still gets its own line, unbroken. Text made only of spaces splits into no words and gives
     * an empty list, and repeated spaces yield empty words that add extra spaces.
     */
    private ArrayList<String> splitTextIntoLines(String text, ZplFont font, int weight) {
        String[] words = text.split(" ");
        if (words.length == 0) {
            return new ArrayList<String>();
        }
        ArrayList<String> lines = new ArrayList<String>();
        lines.add(words[0]);

        int currentLine = 0;
        for (int i = 1; i < words.length; i++) {
            String word = words[i];
            String nextText = lines.get(currentLine) + " " + word;
            int width = font.computeTextWidthInDots(nextText.length());
            if (width > weight) {
                currentLine++;
                lines.add(words[i]);
            } else {
                lines.set(currentLine, nextText);
            }
        }
        return lines;
    }

    @Override
    public void print(PrinterDataLink port, String title, String barcode, double price, String productUnit, int quantity,
                      boolean printGuidesAndMargins, int mode, int marginX, int marginY) throws IOException {
        // The command is logged only after sendCommand returns, so a failing send throws before
        // anything is logged.
        String command = generateLabelZplDots(title, barcode, price, productUnit, mDpi, mLabelWidthDots, mLabelHeightDots, quantity, printGuidesAndMargins, mode, marginX, marginY);

        byte[] data = encode(command);
        port.sendCommand(data);
        LogUtils.LOGD("LABEL", command);
    }

    @Override
    public String getCommand(String title, String barcode, double price, String productUnit, int quantity, boolean printGuidesAndMargins, int mode, int marginX, int marginY) {
        return generateLabelZplDots(title, barcode, price, productUnit, mDpi, mLabelWidthDots, mLabelHeightDots, quantity, printGuidesAndMargins, mode, marginX, marginY);
    }


    public String  generateLabelZplDots(String title, String barcode, double price, String productUnit, int labelDpi, int labelWidth, int labelHeight, int quantity, boolean printGuidesAndMargins, int mode, int marginX, int marginY) {
        // Only the three listed resolutions are accepted; the value plays no other part in the
        // layout.
        if (labelDpi != ZplUtils.ZplResolution.DPI_203 && labelDpi != ZplUtils.ZplResolution.DPI_300 && labelDpi != ZplUtils.ZplResolution.DPI_600) {
            throw new IllegalArgumentException("ZPL illegal resolution " + labelDpi);
        }
        String command = "";
        // Mode 0 selects the price layout; any other value selects the barcode layout.
        if(mode == 0) {
            command = generatePriceLabel(0, 0, labelWidth, labelHeight, title, barcode, price, productUnit, quantity, printGuidesAndMargins, marginX, marginY);
        }
        else {
            command = generateBarcodeLabel(0, 0, labelWidth, labelHeight, title, barcode, price, productUnit, quantity, printGuidesAndMargins, marginX, marginY);
        }
        return command;
    }

    /**
     * Barcode layout: title at the top, barcode in the middle, and a "Cena: ... PLN" line near the
     * bottom.
     */
    private String generateBarcodeLabel(int left, int top, int labelWidth, int labelHeight, String title,
                                     String barcode, double price, String currency, int quantity,
                                     boolean isPreviewOrTest, int marginX, int marginY) {
        ZplCommands zpl = new ZplCommands(marginX, marginY);

        // For a 400 × 240 dot label this gives margins of 24 and 12, a text width of 352 and a
        // title block height of (240 − 12) / 4 = 57.
        int labelMarginX = (int) (0.06 * labelWidth);
        int labelMarginY = (int) (0.05 * labelHeight);
        int fullBlockWidth1 = labelWidth - (labelMarginX * 2);
        int textBlockHeight = ((labelHeight - labelMarginY) / 4);

        // The barcode may take 85% of the label width, 340 dots here, and is centred using its
        // actual width: (400 − 336) / 2 = 32.
        ZplBarcode bc = new ZplBarcode(barcode, (int) (labelWidth * 0.85f));
        int barcodeX = (labelWidth - bc.getBarcodeWidth()) / 2;
        // The barcode is drawn with its top at hrBarcodeFontHeight, 30% of the height (72), and
        // this value, 40% of the height (96), is passed as its height.
        int barcodeY = (int) (0.4 * labelHeight);
        int hrBarcodeFontHeight = (int) (0.3 * labelHeight);


        int priceHeight = (int) (0.88 * labelHeight);

        ZplFont font = new ZplFont(ZplFont.ZplFontType.C_D);

        ZplFont fontPrice = new ZplFont(ZplFont.ZplFontType.C_D);

        // The title font is sized for about 26 characters across the text width and the price for
        // 17. With 352 dots that is 13 and 20 dots per character, both scale 1 for the 12-dot C_D
        // font.
        font.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(26, fullBlockWidth1));
        fontPrice.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(17, fullBlockWidth1));

        ArrayList<String> lines = splitTextIntoLines(title, font, fullBlockWidth1);
        // Only as many wrapped lines as fit the block are kept, here 57 / 18 = 3. They are
        // rejoined with spaces because the ^FB block wraps the text again on the printer, and the
        // result is then cut to 80 characters.
        int maxLines = textBlockHeight / font.getHeight();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < maxLines && i < lines.size(); i++) {
            if (i > 0) {
                line.append(" ");
            }
            line.append(lines.get(i));
        }
        String titleString = line.toString();
        if (titleString.length() > 80) {
            titleString = titleString.substring(0, 80);
        }
        titleString = ZplUtils.replacePolishCharacters(titleString);

        StringBuilder builder = new StringBuilder();
        zpl.start(builder, mGodexEmulation, left, top);
        zpl.setBarcodeFieldDefaults(builder, bc.getModuleWidth());

        // In preview or test mode, guide boxes are drawn around the whole label and the margin
        // area.
        if (isPreviewOrTest) {
            zpl.fieldOrigin(builder, 0, 0);
            zpl.graphicBox(builder, labelWidth, labelHeight);

            zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
            zpl.graphicBox(builder, fullBlockWidth1, labelHeight - (labelMarginY * 2));
        }

        zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
        int optimalChars = maxLines;

        zpl.textBlock(builder, fullBlockWidth1, optimalChars, 'L');
        zpl.setFont(builder, font.getSymbol(), 'N', font.getHeight());
        zpl.setFieldText(builder, titleString);

        zpl.fieldOrigin(builder, barcodeX, hrBarcodeFontHeight);
        zpl.barcode(builder, barcodeY, barcode);

        // More guide boxes: the barcode column over the full height, the estimated title width
        // over the block height, and the band the barcode occupies.
        if (isPreviewOrTest) {
            zpl.fieldOrigin(builder, barcodeX, top);
            zpl.graphicBox(builder, bc.getBarcodeWidth(), labelHeight);

            zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
            zpl.graphicBox(builder, font.computeTextWidthInDots(titleString.length()), textBlockHeight);

            zpl.fieldOrigin(builder, left, hrBarcodeFontHeight);
            zpl.graphicBox(builder, labelWidth, barcodeY);
        }

        // The price line is one left-aligned row at 88% of the label height, 211 dots for a
        // 240-dot label.
        String priceValue = ConversionUtils.priceToStringForLabel(price);
        String priceString = String.format("Cena: "+ priceValue + " PLN");

        zpl.fieldOrigin(builder, labelMarginX, priceHeight);

        zpl.textBlock(builder, fullBlockWidth1, 1, 'L');
        zpl.setFont(builder, fontPrice.getSymbol(), 'N', fontPrice.getHeight());
        zpl.setFieldText(builder, priceString);


        return zpl.end(builder, quantity).toString();
    }

    /**
     * Price layout: title at the top, a large centred price, a smaller right-aligned "PLN / unit"
     * line, and the barcode at the bottom.
     */
    private String generatePriceLabel(int left, int top, int labelWidth, int labelHeight, String title,
                                      String barcode, double price, String currency, int quantity,
                                      boolean isPreviewOrTest, int marginX, int marginY) {
        ZplCommands zpl = new ZplCommands(marginX, marginY);

        int labelMarginX = (int) (0.06 * labelWidth);
        int labelMarginY = (int) (0.05 * labelHeight);
        int fullBlockWidth1 = labelWidth - (labelMarginX * 2);
        int textBlockHeight = ((labelHeight - labelMarginY) / 4);

        ZplBarcode bc = new ZplBarcode(barcode, (int) (labelWidth * 0.85f));
        int barcodeX = (labelWidth - bc.getBarcodeWidth()) / 2;
        String priceValue = ConversionUtils.priceToStringForLabel(price);
        // The price band starts at 30% of the height and spans 45%, with a barcode 15% tall
        // directly below it. For 240 dots that is 72, 108 and 36, with barcodeY at 180.
        int priceAreaHeight = (int) (0.45 * labelHeight);
        int barcodeHeight = (int) (0.15 * labelHeight);
        int priceTextBlockY = (int) (0.3 * labelHeight);
        // barcode is placed directly below the price area
        int barcodeY = priceTextBlockY + priceAreaHeight;


        ZplFont font = new ZplFont(ZplFont.ZplFontType.C_D);

        ZplFont font2 = new ZplFont(ZplFont.ZplFontType.C_D);

        font.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(26, fullBlockWidth1));
        // The price font is scaled so the price string fills the text width. "12,99" in 352 dots
        // gives 70 per character, so scale 5 with height 90 and baseline 70. An empty price string
        // throws ArithmeticException here.
        font2.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(priceValue.length(), fullBlockWidth1));

        // Centres the price vertically in its band: free = 108 − 90 = 18, so priceY = 72 + 9 = 81.
        int free = priceAreaHeight - font2.getHeight();
        int priceY = priceTextBlockY + (free / 2);
        int priceBaselineY = priceY + font2.getBaseline();
        int priceDescenderHeight = font2.getHeight() - font2.getBaseline();
        // The unit line starts half the descender below the price baseline: 81 + 70 = 151, the
        // descender is 20, giving 161.
        int priceCurrencyY = priceBaselineY + (int) (priceDescenderHeight * 0.5);

        ArrayList<String> lines = splitTextIntoLines(title, font, fullBlockWidth1);
        int maxLines = textBlockHeight / font.getHeight();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < maxLines && i < lines.size(); i++) {
            if (i > 0) {
                line.append(" ");
            }
            line.append(lines.get(i));
        }
        String titleString = line.toString();
        if (titleString.length() > 80) {
            titleString = titleString.substring(0, 80);
        }
        titleString = ZplUtils.replacePolishCharacters(titleString);

        StringBuilder builder = new StringBuilder();
        zpl.start(builder, mGodexEmulation, left, top);
        zpl.setBarcodeFieldDefaults(builder, bc.getModuleWidth());

        if (isPreviewOrTest) {
            zpl.fieldOrigin(builder, 0, 0);
            zpl.graphicBox(builder, labelWidth, labelHeight);

            zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
            zpl.graphicBox(builder, fullBlockWidth1, labelHeight - (labelMarginY * 2));
        }

        zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
        int optimalChars = maxLines;

        zpl.textBlock(builder, fullBlockWidth1, optimalChars, 'L');
        zpl.setFont(builder, font.getSymbol(), 'N', font.getHeight());
        zpl.setFieldText(builder, titleString);

        zpl.fieldOrigin(builder, labelMarginX, priceY);

        zpl.textBlock(builder, fullBlockWidth1, 1, 'C');
        zpl.setFont(builder, font2.getSymbol(), 'N', font2.getHeight());
        zpl.setFieldText(builder, priceValue);

        zpl.fieldOrigin(builder, labelMarginX, priceCurrencyY);

        zpl.textBlock(builder, fullBlockWidth1, 1, 'R');
        zpl.setFont(builder, font.getSymbol(), 'N', font.getHeight());
        // The currency parameter carries productUnit from the caller, so the unit is printed after
        // "PLN / ".
        zpl.setFieldText(builder, "PLN / " + currency);

        zpl.fieldOrigin(builder, barcodeX, barcodeY);
        zpl.barcode(builder, barcodeHeight, barcode);

        if (isPreviewOrTest) {
            zpl.fieldOrigin(builder, barcodeX, left);
            zpl.graphicBox(builder, bc.getBarcodeWidth(), labelHeight);

            zpl.fieldOrigin(builder, labelMarginX, labelMarginY);
            zpl.graphicBox(builder, font.computeTextWidthInDots(titleString.length()), textBlockHeight);

            zpl.fieldOrigin(builder, left, barcodeY);
            zpl.graphicBox(builder, labelWidth, barcodeHeight);

        }

        return zpl.end(builder, quantity).toString();
    }

}
