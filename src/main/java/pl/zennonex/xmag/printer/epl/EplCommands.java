package pl.zennonex.xmag.printer.epl;

public class EplCommands {

    /**
     * Added to every x and y emitted. A negative sum is clamped to 0.
     */
    private int mMarginX;
    private int mMarginY;

    public EplCommands(int marginX, int marginY){
        mMarginX = marginX;
        mMarginY = marginY;
    }
    /**
     * @param builder       StringBuilder which data will be placed to
     * @param x             X-axis location
     * @param y             Y-axis location
     * @param width         frame width
     * @param height        frame height
     * @param thickness     thickness of frame line
     * @return              StringBuilder which the data given as argument
     */
    public StringBuilder frame(StringBuilder builder, int x, int y, int width, int height, int thickness) {
        // The end corner is computed from the clamped origin, so a clamp shifts the box but keeps
        // its size. X takes the start x and y, the line thickness, then the end x and y.
        int xCoord = x+mMarginX < 0 ? 0 : x+mMarginX;
        int yCoord = y+mMarginY < 0 ? 0 : y+mMarginY;

        builder.append("X")
            .append(xCoord)
            .append(",")
            .append(yCoord)
            .append(",")
            .append(thickness)
            .append(",")
            .append(xCoord+width)
            .append(",")
            .append(yCoord+height)
            .append("\n");

        return builder;
    }

    /**
     * Necessary for generating start char of label data
     * @param builder       StringBuilder which data will be placed to
     * @param printerSetup  true if send printer's setup
     * @param label         data object that will be in the label
     * @param speed         value of the q command
     * @return              StringBuilder which the data given as argument
     */
    public StringBuilder start(StringBuilder builder, boolean printerSetup, String label, int speed) {
        // With printerSetup the extra setup line comes before the label start, so it is sent ahead
        // of the buffer clear.
        if (printerSetup) {
            builder.append("~S,ESE\n");
        }
        // N clears the image buffer, so nothing left from an earlier label is printed again. q
        // receives the value passed as speed. The label argument is not used.
        builder.append("I8,B\n")
            .append("N\n")
            .append("q")
            .append(speed)
            .append("\n");

        return builder;
    }

    /**
     * Necessary for generating end char of label data
     * @param builder StringBuilder which data will be placed to
     * @param label data object that will be in the label
     * @param numberOfCopies number of copies that will be printed
     * @return StringBuilder which the data given as argument
     */
    public StringBuilder end(StringBuilder builder, String label, int numberOfCopies) {
        // P prints the buffered label the given number of times. It must come last, since any
        // later command belongs to the next label.
        builder.append("P")
                .append(numberOfCopies)
                .append("\n");

        return builder;
    }

    /**
     *
     * @param builder StringBuilder which data will be placed to
     * @param x x-axis location
     * @param y y-axis location
     * @param fontN font number
     * @param hMultiplier horizontal multipier
     * @param vMultiplier vertical multiplier
     * @param text text data
     * @return  StringBuilder which the data given as argument
     */
    public StringBuilder textBox(StringBuilder builder, int x, int y, int fontN, int hMultiplier, int vMultiplier, String text) {
        int xCoord = x+mMarginX < 0 ? 0 : x+mMarginX;
        int yCoord = y+mMarginY < 0 ? 0 : y+mMarginY;
        // Rotation is 0 and N prints the text normally, not reversed. The text is placed between
        // double quotes exactly as given, so it must not itself contain a double quote.
        builder.append("A")
            .append(xCoord)
            .append(",")
            .append(yCoord)
            .append(",0,")
            .append(fontN)
            .append(",")
            .append(hMultiplier)
            .append(",")
            .append(vMultiplier)
            .append(",N,\"")
            .append(text)
            .append("\"\n");

        return builder;
    }

    /**
     * @param builder StringBuilder which data will be placed to
     * @param x x-axis location
     * @param y y-axis location
     * @param narrowBarWidthDots width of narrow bar
     * @param wideBarWidthDots width of wide bar
     * @param barcodeHeightDots height of barcode in dots units
     * @param data barcode's data
     * @return StringBuilder which the data given as argument
     */
    public StringBuilder barcode(StringBuilder builder, int x, int y, int narrowBarWidthDots, int wideBarWidthDots, int barcodeHeightDots, String data) {
        final String CODE_128_AUTOMATIC_SUBFORMAT = "1B";
        final String BARCODE_TYPE = "B";

        int xCoord = x+mMarginX   < 0 ? 0 : x+mMarginX;
        int yCoord = y+mMarginY < 0 ? 0 : y+mMarginY;

        // The B after the height asks the printer to also print the human-readable text of the
        // data.
        builder.append(BARCODE_TYPE)
            .append(xCoord)
            .append(",")
            .append(yCoord)
            .append(",0,")
            .append(CODE_128_AUTOMATIC_SUBFORMAT)
            .append(",")
            .append(narrowBarWidthDots)
            .append(",")
            .append(wideBarWidthDots)
            .append(",")
            .append(barcodeHeightDots)
            .append(",B,\"")
            .append(data)
            .append("\"\n");

        return builder;
    }

}
