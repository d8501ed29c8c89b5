/*
 * Builds ZPL label text from PrintoutValues and LabelSettings, choosing a price-label layout or a
 * barcode-label layout by template name. Both layouts take every position from fractions of the
 * label size in dots. Both size their fonts by scaling font C_D until a fixed character count
 * fills the usable width, and let ZplBarcode choose the module width. Commands are appended
 * through ZplCommands into one StringBuilder in a fixed order: start (^XA, ^LH), ^BY, fields each
 * closed by ^FS, then ^PQ and ^XZ. As a side effect, the caller's labelValues.name is overwritten
 * with the shortened, transliterated name.
 */
package pl.com.ixvovo.xmag_label_printer.zpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import pl.com.ixvovo.xmag_label_printer.ConversionUtils;
import pl.com.ixvovo.xmag_label_printer.LabelGenerator;
import pl.com.ixvovo.xmag_label_printer.LabelSettings;
import pl.com.ixvovo.xmag_label_printer.PrintoutValues;

public class ZplLabelGenerator implements LabelGenerator {

    @Override
    public byte[] encode(String text) throws UnsupportedEncodingException {
        // The bytes are produced with US-ASCII, so a character outside it cannot be encoded and
        // gets the charset's replacement byte; this is why both layouts pass the name through
        // replacePolishCharacters first.
        return text.getBytes(ZplUtils.ZPL_ENCODING);
    }

    /*
     * @brief Tnie tekst na poszczególne linie tak, by każda linia miała szerokość co najwyżej width.
     * Nowa linia jest tworzona miedzy wyrazami. Wyraz dluzszy niz width trafia w calosci do osobnej linii.
     *
     *  font font
     *  text napis
     *  width szerokość w punktach
     */
    private ArrayList<String> splitTextIntoLines(String text, ZplFont font, int width) {
        // Greedy wrap: a word joins the current line while the joined line's character count times
        // the font's per-character width fits in width, otherwise it starts a new line; e.g. C_D
        // at scale 1 takes 10 + 2 = 12 dots per character, so a width of 300 allows 25 characters.
        int lineNr = 0;
        String[] splittedText = text.split(" ");
        // String.split drops trailing empty strings, so only a text made entirely of spaces gives
        // an empty array; an empty text gives one empty word and one empty line.
        if (splittedText.length == 0) {
            return new ArrayList<>();
        }
        ArrayList<String> lines = new ArrayList<>();
        lines.add(splittedText[0]);
        String curLine, wholeLine;
        // Iterate words
        for (int i = 1; i < splittedText.length; ++i) {
            curLine = lines.get(lineNr);
            wholeLine = curLine + " " + splittedText[i];
            if (font.computeTextWidthInDots(wholeLine.length()) > width) {
                ++lineNr;
                lines.add(splittedText[i]);
            } else {
                lines.set(lineNr, wholeLine);
            }
        }
        return lines;
    }


    @Override
    public String getCommand(PrintoutValues labelValues, LabelSettings labelSettings) {
        return generateLabelZplDots(labelValues, labelSettings);
    }

    /**
     * Generates label code, witch position calculated in dots
     * @param labelValues values to be putted in label
     * @param labelSettings settings how to put it
     * @return String with ZPL commands
     */
    private String generateLabelZplDots(PrintoutValues labelValues, LabelSettings labelSettings) {
        // Only the three ZplResolution values pass; anything else throws IllegalArgumentException.
        // After this check the layouts work purely in dots from labelWidthDots and
        // labelHeightDots.
        if (labelSettings.dpi != ZplUtils.ZplResolution.DPI_203 &&
                labelSettings.dpi != ZplUtils.ZplResolution.DPI_300 &&
                labelSettings.dpi != ZplUtils.ZplResolution.DPI_600) {

            throw new IllegalArgumentException("ZPL illegal resolution " + labelSettings.dpi);
        }

        // The template "xmag_price_label" selects the price layout, and any other name falls back
        // to the barcode layout; both are called with a label home of 0,0.
        if (labelSettings.labelTemplate.equals("xmag_price_label")) {
            return generatePriceLabel(0, 0, labelSettings.labelWidthDots, labelSettings.labelHeightDots, labelValues,
                    labelSettings.repetitions, labelSettings.debugFrames, labelSettings.marginX, labelSettings.marginY, labelSettings.godexEmulation);
        } else {
            return generateBarcodeLabel(0, 0, labelSettings.labelWidthDots, labelSettings.labelHeightDots, labelValues,
                    labelSettings.repetitions, labelSettings.debugFrames, labelSettings.marginX, labelSettings.marginY, labelSettings.godexEmulation);
        }


    }

    private String generateBarcodeLabel(int offsetX, int offsetY,
                                        int labelWidthDots, int labelHeightDots,
                                        PrintoutValues labelValues,
                                        int repetitions,
                                        boolean generateFrames,
                                        int marginX, int marginY,
                                        boolean godexEmulation) {


        ZplCommands lzpl = new ZplCommands(marginX, marginY);

        // Padding is 6% of the width and 5% of the height; e.g. a 400x300 dot label gives
        // PADDING_X 24, PADDING_Y 15 and a usable width of 400 - 48 = 352.
        final int PADDING_X = (int) (labelWidthDots * 0.06);
        final int PADDING_Y = (int) (labelHeightDots * 0.05);
        final int LABEL_USABLE_WIDTH = labelWidthDots - 2 * PADDING_X;


        // NAME_MAX_LINES is a height in dots, a quarter of the height below the top padding; for
        // 300 dots it is (300 - 15) / 4 = 71.
        final int NAME_MAX_LINES = (labelHeightDots - PADDING_Y) / 4; // height of the name area in dots
        // The barcode must fit 85% of the label width. E.g. 13 characters on a 400-dot label give
        // a placeholder of 340 and 179 dots per module width; width 2 needs 358 > 340, so module
        // width 1 is used, 179 dots wide, centered at (400 - 179) / 2 = 110.
        final ZplBarcode BARCODE = new ZplBarcode(labelValues.barcode, (int) (labelWidthDots * 0.85f));

        final int BARCODE_HEIGHT = (int) (labelHeightDots * 0.4);
        final int OFFSET_BARCODE_X = (labelWidthDots - BARCODE.getBarcodeWidth()) / 2;
        final int OFFSET_BARCODE_Y = (int) (labelHeightDots * 0.3);

        final int FOOTER_OFFSET_Y = (int) (labelHeightDots * 0.88);

        final ZplFont NAME_FONT = new ZplFont(ZplFont.ZplFontType.C_D);
        final ZplFont FOOTER_FONT = new ZplFont(ZplFont.ZplFontType.C_D);

        // Fonts are scaled so that 26 name or 17 footer characters fill the usable width: 352 / 26
        // = 13 dots per character, divided by C_D's 12 at scale 1 gives scale 1, while an 800-dot
        // label gives 704 / 26 = 27 and scale 2; setScale keeps the result within 1..10.
        NAME_FONT.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(26, LABEL_USABLE_WIDTH));
        FOOTER_FONT.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(17, LABEL_USABLE_WIDTH));

        final String supressZeroAndProduceNettoString;

        // start of label properties
        ArrayList<String> name = splitTextIntoLines(labelValues.name, NAME_FONT, LABEL_USABLE_WIDTH);
        // The rows that fit the name area are 71 / 18 (C_D height at scale 1) = 3.
        int numberOfNameRows = NAME_MAX_LINES / NAME_FONT.getHeight();

        {
            // Wrapped lines beyond numberOfNameRows are dropped and the rest are rejoined with
            // spaces, because the ^FB block wraps the text again on the printer. The 80-character
            // cut comes after, and the transliteration maps letter to letter, so it keeps the
            // length.
            StringBuilder nameBuilder = new StringBuilder();
            for (int row = 0; row < numberOfNameRows && row < name.size(); ++row) {
                if (row > 0) {
                    nameBuilder.append(' ');
                }
                nameBuilder.append(name.get(row));
            }
            labelValues.name = nameBuilder.toString();

            if (labelValues.name.length() > 80) {
                labelValues.name = labelValues.name.substring(0, 80);
            }

            labelValues.name = ZplUtils.replacePolishCharacters(labelValues.name);
        }

        StringBuilder prepareDocument = new StringBuilder();

        // godexEmulation goes in as resetPrinter, so ~S,ESZ precedes ^XA. ^BY must come before ^BC
        // so the barcode uses the module width chosen by ZplBarcode.
        lzpl.start(prepareDocument, godexEmulation, offsetX, offsetY);
        lzpl.setBarcodeFieldDefaults(prepareDocument, BARCODE.getModuleWidth());

        // Optional outline boxes; graphicBox appends its own ^FS, since fieldOrigin does not close
        // the field.
        if (generateFrames == true) {
            // BEGIN Whole rect
            lzpl.fieldOrigin(prepareDocument, 0, 0);
            lzpl.graphicBox(prepareDocument, labelWidthDots, labelHeightDots);
            // END Whole rect

            // BEGIN Printable rect
            lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
            lzpl.graphicBox(prepareDocument, LABEL_USABLE_WIDTH, labelHeightDots - 2 * PADDING_Y);
            // END Printable rect
        }

        // BEGIN Name
        lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
        // Each text field is emitted as ^FO, ^FB, ^A and then ^FD; setFieldText appends the ^FS
        // and newline that end the field, so it has to be the last call of the group.
        lzpl.textBlock(prepareDocument, LABEL_USABLE_WIDTH, numberOfNameRows, 'L');

        lzpl.setFont(prepareDocument, NAME_FONT.getSymbol(), 'N', NAME_FONT.getHeight());
        lzpl.setFieldText(prepareDocument, labelValues.name);
        // END

        // BEGIN Barcode
        lzpl.fieldOrigin(prepareDocument, OFFSET_BARCODE_X, OFFSET_BARCODE_Y);
        // The ^BC field prints the human-readable text below the bars and adds no check digit.
        lzpl.barcode(prepareDocument, BARCODE_HEIGHT, labelValues.barcode);
        // END Barcode

        if (generateFrames == true) {
            // BEGIN Barcode frame
            lzpl.fieldOrigin(prepareDocument, OFFSET_BARCODE_X, offsetY);
            lzpl.graphicBox(prepareDocument, BARCODE.getBarcodeWidth(), labelHeightDots);
            // END Barcode frame

            // BEGIN Name frame
            lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
            // The name frame's width comes from the final, rejoined name length at the name font's
            // per-character width, not from the wrapped lines.
            lzpl.graphicBox(prepareDocument, NAME_FONT.computeTextWidthInDots(labelValues.name.length()), NAME_MAX_LINES);
            // END Name frame

            // BEGIN Footer frame
            lzpl.fieldOrigin(prepareDocument, offsetX, OFFSET_BARCODE_Y);
            lzpl.graphicBox(prepareDocument, labelWidthDots, BARCODE_HEIGHT);
            // END Footer frame
        }

        {
            // BEGIN Footer
            supressZeroAndProduceNettoString = String.format("Cena: " + ConversionUtils.priceToStringForLabel(labelValues.price1) + " PLN");
            // Footer at 88% of the height: one left-justified line reading "Cena: ", the price and
            // " PLN", in a font sized for 17 characters.
            lzpl.fieldOrigin(prepareDocument, PADDING_X, FOOTER_OFFSET_Y);
            lzpl.textBlock(prepareDocument, LABEL_USABLE_WIDTH, 1, 'L');
            lzpl.setFont(prepareDocument, FOOTER_FONT.getSymbol(), 'N', FOOTER_FONT.getHeight());
            lzpl.setFieldText(prepareDocument, supressZeroAndProduceNettoString);

        }


        // ^PQ sets the copy count to repetitions and ^XZ closes the format, so nothing may be
        // appended after this.
        lzpl.end(prepareDocument, repetitions);
        return prepareDocument.toString();
    }

    private String generatePriceLabel(int offsetX, int offsetY,
                                      int labelWidthDots, int labelHeightDots,
                                      PrintoutValues labelValues,
                                      int repetitions,
                                      boolean generateFrames,
                                      int marginX, int marginY,
                                      boolean godexEmulation) {


        ZplCommands lzpl = new ZplCommands(marginX, marginY);

        final int PADDING_X = (int) (labelWidthDots * 0.06);
        final int PADDING_Y = (int) (labelHeightDots * 0.05);
        final int LABEL_USABLE_WIDTH = labelWidthDots - 2 * PADDING_X;


        final int NAME_MAX_LINES = (labelHeightDots - PADDING_Y) / 4; // height of the name area in dots
        final ZplBarcode BARCODE = new ZplBarcode(labelValues.barcode, (int) (labelWidthDots * 0.85f));

        // In the price layout the barcode takes 15% of the height. The price area starts at 30%
        // and spans 45%, and the barcode sits right beneath it.
        final int BARCODE_HEIGHT = (int) (labelHeightDots * 0.15);
        final int OFFSET_BARCODE_X = (labelWidthDots - BARCODE.getBarcodeWidth()) / 2;

        final String supressZeroAndProduceNettoString = ConversionUtils.priceToStringForLabel(labelValues.price1);
        final int NETTO_STR_HEIGHT = (int) (labelHeightDots * 0.45);
        final int NETTO_OFFSET_Y = (int) (labelHeightDots * 0.3);


        final ZplFont NAME_FONT = new ZplFont(ZplFont.ZplFontType.C_D);
        final ZplFont NETTO_FONT = new ZplFont(ZplFont.ZplFontType.C_D);


        NAME_FONT.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(26, LABEL_USABLE_WIDTH));
        // Unlike the name, the price font is sized to the actual price string length; e.g. a
        // usable width of 352 and a 5-character price give 352 / 5 = 70, and 70 / 12 = 5, so scale
        // 5, height 90 and baseline 70.
        NETTO_FONT.setWidthWithSpacing(ZplFont.findOptimalFontWidthWithSpacing(supressZeroAndProduceNettoString.length(), LABEL_USABLE_WIDTH));


        // Price is vertically centered in its area; the unit is placed below the price baseline
        final int NETTO_OFFSET_Y_TOP = NETTO_OFFSET_Y + (NETTO_STR_HEIGHT - NETTO_FONT.getHeight()) / 2;
        // With a height of 300 and that scale-5 font: TOP = 90 + (135 - 90) / 2 = 112, MID = 112 +
        // 70 = 182, LOWER = 182 + (90 - 70) * 0.5 = 192, and the barcode Y = 90 + 135 = 225. A
        // font taller than the area makes TOP lie above NETTO_OFFSET_Y.
        final int NETTO_OFFSET_Y_MID = NETTO_OFFSET_Y_TOP + NETTO_FONT.getBaseline();
        final int OFFSET_BARCODE_Y = NETTO_OFFSET_Y + NETTO_STR_HEIGHT;
        final int NETTO_OFFSET_Y_LOWER = NETTO_OFFSET_Y_MID + (int) ((NETTO_FONT.getHeight() - NETTO_FONT.getBaseline()) * 0.5);

        // start of label properties
        ArrayList<String> name = splitTextIntoLines(labelValues.name, NAME_FONT, LABEL_USABLE_WIDTH);
        int numberOfNameRows = NAME_MAX_LINES / NAME_FONT.getHeight();


        // Both price lines start at the left padding and span the usable width; their horizontal
        // placement comes only from the ^FB justification.
        final int PRICE_MID_OFFSET_X = PADDING_X;
        final int LOWER_PRICE_OFFSET_X = PADDING_X;

        {
            StringBuilder nameBuilder = new StringBuilder();
            for (int row = 0; row < numberOfNameRows && row < name.size(); ++row) {
                if (row > 0) {
                    nameBuilder.append(' ');
                }
                nameBuilder.append(name.get(row));
            }
            labelValues.name = nameBuilder.toString();

            if (labelValues.name.length() > 80) {
                labelValues.name = labelValues.name.substring(0, 80);
            }

            labelValues.name = ZplUtils.replacePolishCharacters(labelValues.name);
        }

        StringBuilder prepareDocument = new StringBuilder();

        lzpl.start(prepareDocument, godexEmulation, offsetX, offsetY);
        lzpl.setBarcodeFieldDefaults(prepareDocument, BARCODE.getModuleWidth());

        if (generateFrames == true) {
            // BEGIN Whole rect
            lzpl.fieldOrigin(prepareDocument, 0, 0);
            lzpl.graphicBox(prepareDocument, labelWidthDots, labelHeightDots);
            // END Whole rect

            // BEGIN Printable rect
            lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
            lzpl.graphicBox(prepareDocument, LABEL_USABLE_WIDTH, labelHeightDots - 2 * PADDING_Y);
            // END Printable rect
        }


        // BEGIN Name
        lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
        lzpl.textBlock(prepareDocument, LABEL_USABLE_WIDTH, numberOfNameRows, 'L');

        lzpl.setFont(prepareDocument, NAME_FONT.getSymbol(), 'N', NAME_FONT.getHeight());
        lzpl.setFieldText(prepareDocument, labelValues.name);
        // END

        // BEGIN Price 'netto' - middle
        lzpl.fieldOrigin(prepareDocument, PRICE_MID_OFFSET_X, NETTO_OFFSET_Y_TOP);
        lzpl.textBlock(prepareDocument, LABEL_USABLE_WIDTH, 1, 'C');
        lzpl.setFont(prepareDocument, NETTO_FONT.getSymbol(), 'N', NETTO_FONT.getHeight());
        lzpl.setFieldText(prepareDocument, supressZeroAndProduceNettoString);
        // END

        // BEGIN Price 'netto' - right bottom
        lzpl.fieldOrigin(prepareDocument, LOWER_PRICE_OFFSET_X, NETTO_OFFSET_Y_LOWER);
        // The "PLN / uom" line uses the smaller name font, right-justified, and starts at
        // NETTO_OFFSET_Y_LOWER, below the large price's baseline.
        lzpl.textBlock(prepareDocument, LABEL_USABLE_WIDTH, 1, 'R');
        lzpl.setFont(prepareDocument, NAME_FONT.getSymbol(), 'N', NAME_FONT.getHeight());
        lzpl.setFieldText(prepareDocument, "PLN" + " / " + labelValues.uom);
        // END

        // BEGIN Barcode
        lzpl.fieldOrigin(prepareDocument, OFFSET_BARCODE_X, OFFSET_BARCODE_Y);
        lzpl.barcode(prepareDocument, BARCODE_HEIGHT, labelValues.barcode);
        // END Barcode

        if (generateFrames == true) {
            // BEGIN Barcode frame
            lzpl.fieldOrigin(prepareDocument, OFFSET_BARCODE_X, offsetX);
            lzpl.graphicBox(prepareDocument, BARCODE.getBarcodeWidth(), labelHeightDots);
            // END

            // BEGIN Name frame
            lzpl.fieldOrigin(prepareDocument, PADDING_X, PADDING_Y);
            lzpl.graphicBox(prepareDocument, NAME_FONT.computeTextWidthInDots(labelValues.name.length()), NAME_MAX_LINES);
            // END Name frame

            // BEGIN Barcode height frame
            lzpl.fieldOrigin(prepareDocument, offsetX, OFFSET_BARCODE_Y);
            lzpl.graphicBox(prepareDocument, labelWidthDots, BARCODE_HEIGHT);
            // END
        }


        // The price layout has no footer, so the format ends right after the barcode and the
        // optional frames.
        lzpl.end(prepareDocument, repetitions);
        return prepareDocument.toString();

    }
}
