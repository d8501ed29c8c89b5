/*
 * Builds EPL label programs for a price label or a barcode label and sends them, encoded, to a
 * printer link. print and getCommand both call generateLabelEplDots, which checks the resolution
 * and picks a layout from labelType. Each layout places its regions as fractions of the label size
 * and fits the text into boxes with EplTextBox.getEplTextBoxes. It then writes start, optional
 * frames, text, barcode and end commands into one StringBuilder through a new EplCommands. Label
 * size, dpi and the emulation flag are fixed at construction and shared by every call.
 */
package pl.zennonex.xmag.printer.epl;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.printer.LabelPrinter;
import pl.zennonex.xmag.printer.datalink.PrinterDataLink;
import pl.zennonex.xmag.util.ConversionUtils;
import pl.zennonex.xmag.util.LogUtils;

public class EplLabelPrinter implements LabelPrinter {
    
    /**
     * Label width in dots; the layouts reject values outside 0–65535.
     */
    private int mLabelWidthDots;

    /**
     * Label height in dots; every vertical position and size in the layouts is a fraction of it.
     */
    private int mLabelHeightDots;

    /**
     * Only EplResolution.DPI_203 and DPI_300 are accepted; any other value makes print and
     * getCommand throw IllegalArgumentException.
     */
    private int mDpi;

    /**
     * Used only to load the localized message for an unsupported resolution.
     */
    private Context mContext;
    
    /**
     * Handed to EplCommands.start at the top of each label program.
     */
    private boolean mGodexEmulation;
    
    public EplLabelPrinter(int labelWidthDots, int labelHeightDots, int dpi, Context context, boolean godexEmulation) {
        mLabelWidthDots = labelWidthDots;
        mLabelHeightDots = labelHeightDots;
        mDpi = dpi;
        // Keeps the application context rather than the caller's, so a long-held printer does not
        // keep a short-lived context alive.
        mContext = context.getApplicationContext();
        mGodexEmulation = godexEmulation;
    }
    
    @Override
    public void print(PrinterDataLink dataLink, String location, String barcode, double price, String unit, int copies,
            boolean printBorder, int labelType, int maxFont, int minFont) throws IOException {
        // maxFont and minFont fill the slots that generateLabelEplDots calls godexCommand and
        // unknown2, which become the two EplCommands constructor arguments.
        String command = generateLabelEplDots(location, barcode, price, unit, mDpi, mLabelWidthDots, mLabelHeightDots, copies, printBorder, labelType, maxFont, minFont);
        // The whole command is built before encoding, so an invalid dpi or width throws before
        // anything is sent.
        dataLink.sendCommand(encode(command));
    }

    @Override
    public String getCommand(String location, String barcode, double price, String unit, int copies, boolean printBorder, int labelType, int maxFont, int minFont) {
        // Returns the same text print would send, before it is encoded.
        return generateLabelEplDots(location, barcode, price, unit, mDpi, mLabelWidthDots, mLabelHeightDots, copies, printBorder, labelType, maxFont, minFont);
    }

    @Override
    public byte[] encode(String dataToEncode) throws UnsupportedEncodingException {
        // String.getBytes replaces characters the charset cannot map, and an unknown charset name
        // surfaces as UnsupportedEncodingException.
        return dataToEncode.getBytes(EplUtils.EPL_ENCODING);
    }
    
    /**
     * Stacks location text in the top 22%, the barcode from 30% to 70% and the price line from 80%
     * to 95%, inside 6% side margins. For a 400×240 label this gives margins 24 and 12, inner
     * width 352, a location box 52 high, the barcode at y 72 with height 96, and the price box at
     * y 192 with height 36.
     */
    private String generateBarcodeLabel(int dpi, int x, int y, int width, int height, String location, String barcode, double price, String unit, int copies, boolean printBorders,
                                      int godexCommand, int unknown2) {
        EplCommands eplLabel = new EplCommands(godexCommand, unknown2);
        int horizontalMargin = (int) (width * 0.06);
        int verticalMargin = (int) (0.05 * height);
        int innerWidth = width - (2 * horizontalMargin);
        int infoHeight = (int) (0.22F * height);
        // The barcode may use at most 85% of the width (340 dots on a 400-dot label); getWidth
        // reports its real width.
        EplBarcode eplBarcode = new EplBarcode(barcode, (int) (width * 0.85F));
        // Centers the barcode. A barcode wider than the label would give a negative offset, so it
        // is pinned to the left edge.
        int barcodeFixedX = (width - eplBarcode.getWidth()) / 2;
        if (barcodeFixedX < 0)
            barcodeFixedX = 0;
        int barcodeY = (int) (0.3 * height);
        int barcodeHeight = (int) (height * 0.4);
        int infoY = (int) (height * 0.8);
        int infoBoxHeight = (int) (height * 0.15F);
        EplFontSize locationFontSize = new EplFontSize(4, 1, dpi);
        EplFontSize infoFontSize = new EplFontSize(4, 1, dpi);
        // The amount is formatted by priceToStringForLabel and wrapped in fixed currency wording.
        String info4Print = String.format("Cena: " + ConversionUtils.priceToStringForLabel(price) + " PLN");
        if (width < 0 || width > 65535)
            throw new IllegalArgumentException("EPL illegal label width " + width);
        int defaultFrameThickness;
        // Frame lines are 1 dot thick at 203 dpi and 2 dots at 300 dpi.
        switch (dpi) {
            case EplUtils.EplResolution.DPI_203:
                defaultFrameThickness = 1;
                break;
            case EplUtils.EplResolution.DPI_300:
                defaultFrameThickness = 2;
                break;
            default:
                throw new IllegalArgumentException("EPL illegal resolution " + dpi);
        }
        int frameThickness = defaultFrameThickness;
        // Location text is top-aligned and centered, and the price line is vertically centered and
        // left-aligned. Both are wrapped and shrunk before any output is written.
        EplTextBoxContainer locationBoxContainer = EplTextBox.getEplTextBoxes(eplLabel, location, horizontalMargin, verticalMargin, innerWidth, infoHeight, locationFontSize, EplTextBox.TextVerticalAlignment.TOP, EplTextBox.TextHorizontalAlignment.CENTER);
        EplTextBoxContainer priceBoxContainer = EplTextBox.getEplTextBoxes(eplLabel, info4Print, horizontalMargin, infoY, innerWidth, infoBoxHeight, infoFontSize, EplTextBox.TextVerticalAlignment.CENTER, EplTextBox.TextHorizontalAlignment.LEFT);
        StringBuilder eplDots = new StringBuilder();
        // start opens the form, and end closes it with the same form name and the copy count.
        // Everything in between lands inside the form.
        eplLabel.start(eplDots, mGodexEmulation, "XmagForm", width);
        if (printBorders) {
            // The first two frames outline the whole label and the barcode's column over the full
            // height.
            eplLabel.frame(eplDots, x, y, width, height, frameThickness);
            eplLabel.frame(eplDots, barcodeFixedX, y, eplBarcode.getWidth(), height, frameThickness);
        }
        locationBoxContainer.print(eplDots);
        eplLabel.barcode(eplDots, barcodeFixedX, barcodeY, eplBarcode.getNarrowBarWidth(), eplBarcode.getWideBarWidth(), barcodeHeight, eplBarcode.getBarcode());
        priceBoxContainer.print(eplDots);
        if (printBorders) {
            // The second group outlines the barcode band across the full width, then the location
            // and price boxes.
            eplLabel.frame(eplDots, x, barcodeY, width, barcodeHeight, frameThickness);
            eplLabel.frame(eplDots, horizontalMargin, verticalMargin, innerWidth, infoHeight, frameThickness);
            eplLabel.frame(eplDots, horizontalMargin, infoY, innerWidth, infoBoxHeight, frameThickness);
        }
        eplLabel.end(eplDots, "XmagForm", copies);
        return eplDots.toString();
    }

    private String generateLabelEplDots(String location, String barcode, double price, String unit, int dpi, int width, int height, int copies, boolean printBorders, int labelType, int godexCommand, int unknown2) {

        // Checked up front, so the caller gets a localized message rather than a layout's plain
        // one.
        if (dpi != EplUtils.EplResolution.DPI_203 && dpi != EplUtils.EplResolution.DPI_300) {
            throw new IllegalArgumentException(mContext.getString(R.string.printer_resolution_not_supported_epl, dpi));
        }

        // labelType 0 selects the price layout; 1 and every other value fall through to the
        // barcode layout.
        switch (labelType) {
            case 0: {
                return generatePriceLabel(dpi, 0, 0, width, height, location, barcode, price, unit, copies, printBorders, godexCommand, unknown2);
            }
            case 1:
            default: {
                return generateBarcodeLabel(dpi, 0, 0, width, height, location, barcode, price, unit, copies, printBorders, godexCommand, unknown2);
            }
        }
    }

    /**
     * Puts location text in the top 22% and a large price in the box from 30% to 80%. The unit
     * line runs from the price text's last line down to the barcode, and a short barcode fills the
     * band ending at 95%. For a 400×240 label: location box 52 high, price box at y 72 with height
     * 120, unitHeight 36, unitY 228 − 36 = 192.
     */
    private String generatePriceLabel(int dpi, int x, int y, int width, int height, String location, String barcode, double price, String unit, int copies, boolean printBorders,
                                      int godexCommand, int unknown2) {
        EplCommands eplLabel = new EplCommands(godexCommand, unknown2);
        int horizontalMargin = (int) (width * 0.06);
        int verticalMargin = (int) (0.05 * height);
        int innerWidth = width - (2 * horizontalMargin);
        int locationHeight = (int) (height * 0.22F);
        EplBarcode eplBarcode = new EplBarcode(barcode, (int) (width * 0.85F));
        int barcodeFixedX = (width - eplBarcode.getWidth()) / 2;
        if (barcodeFixedX < 0)
            barcodeFixedX = 0;
        int priceHeight = (int) (0.5 * height);
        int priceY = (int) (0.3 * height);
        int unitHeight = (int) (0.15 * height);
        int unitY = (int) (height * 0.95) - unitHeight;
        EplFontSize locationFontSize = new EplFontSize(4, 1, dpi);
        // The price gets its own starting size. getEplTextBoxes may step any of these sizes down
        // if the text does not fit its box.
        EplFontSize priceFontSize = new EplFontSize(4, 5, dpi);
        EplFontSize unitFontSize = new EplFontSize(3, 1, dpi);
        // Logs the requested price size, before any step-down.
        LogUtils.LOGD("FONT", priceFontSize.getFontSymbol() + " : " + priceFontSize.getFontSizeMultiplier());
        String priceStr = ConversionUtils.priceToStringForLabel(price);
        if (width < 0 || width > 65535)
            throw new IllegalArgumentException("EPL illegal label width " + width);
        int defaultFrameThickness;
        switch (dpi) {
            case EplUtils.EplResolution.DPI_203:
                defaultFrameThickness = 1;
                break;
            case EplUtils.EplResolution.DPI_300:
                defaultFrameThickness = 2;
                break;
            default:
                throw new IllegalArgumentException("EPL illegal resolution " + dpi);
        }
        int frameThickness = defaultFrameThickness;
        EplTextBoxContainer locationBoxContainer = EplTextBox.getEplTextBoxes(eplLabel, location, horizontalMargin, verticalMargin, innerWidth, locationHeight, locationFontSize, EplTextBox.TextVerticalAlignment.TOP, EplTextBox.TextHorizontalAlignment.CENTER);
        EplTextBoxContainer priceBoxContainer = EplTextBox.getEplTextBoxes(eplLabel, priceStr, horizontalMargin, priceY, innerWidth, priceHeight, priceFontSize, EplTextBox.TextVerticalAlignment.CENTER, EplTextBox.TextHorizontalAlignment.CENTER);
        // The unit box starts where the price text ends, not at the price box bottom, and fills
        // the gap down to unitY, right-aligned. If the price container is empty,
        // getContainerEndingY returns 0 and the box spans from the label top.
        EplTextBoxContainer unitBoxContainer = EplTextBox.getEplTextBoxes(eplLabel, "PLN / " + unit, horizontalMargin, priceBoxContainer.getContainerEndingY(), innerWidth, unitY - priceBoxContainer.getContainerEndingY(), unitFontSize, EplTextBox.TextVerticalAlignment.CENTER, EplTextBox.TextHorizontalAlignment.RIGHT);
        StringBuilder eplDots = new StringBuilder();
        eplLabel.start(eplDots, mGodexEmulation, "XmagForm", width);
        if (printBorders) {
            eplLabel.frame(eplDots, x, y, width, height, frameThickness);
            eplLabel.frame(eplDots, barcodeFixedX, y, eplBarcode.getWidth(), height, frameThickness);
        }
        locationBoxContainer.print(eplDots);
        // The barcode fills the bottom band, from unitY for unitHeight dots (192 to 228 in the
        // example).
        eplLabel.barcode(eplDots, barcodeFixedX, unitY, eplBarcode.getNarrowBarWidth(), eplBarcode.getWideBarWidth(), unitHeight, eplBarcode.getBarcode());
        priceBoxContainer.print(eplDots);
        unitBoxContainer.print(eplDots);
        if (printBorders) {
            // Outlines the barcode band, the location box and the price box.
            eplLabel.frame(eplDots, x, unitY, width, unitHeight, frameThickness);
            eplLabel.frame(eplDots, horizontalMargin, verticalMargin, innerWidth, locationHeight, frameThickness);
            eplLabel.frame(eplDots, horizontalMargin, priceY, innerWidth, priceHeight, frameThickness);
        }
        eplLabel.end(eplDots, "XmagForm", copies);
        return eplDots.toString();
    }

}
