package pl.com.ixvovo.xmag_label_printer.zpl;

/**
 * Each method appends one ZPL fragment to the given builder and returns the same builder for
 * chaining. The margins from the constructor shift every position passed to fieldOrigin() and
 * start().
 */
public class ZplCommands {
    private int mMarginX;
    private int mMarginY;

    public ZplCommands(int mMarginX, int mMarginY) {
        this.mMarginX = mMarginX;
        this.mMarginY = mMarginY;
    }

    /**
     * ^FO Field Origin.
     * Sets the upper left hand corner (the x-axis and y-axis starting position)
     * of the intended field. The margins are added and negative results are clamped to 0.
     *
     * @param x x position in dots
     * @param y y position in dots
     */
    public StringBuilder fieldOrigin(StringBuilder sb, int x, int y) {
        // The margin is added before clamping. A negative margin moves fields left or up, but
        // never below 0.
        x = Math.max(x + mMarginX, 0);
        y = Math.max(y + mMarginY, 0);
        sb.append("^FO");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        return sb;
    }

    /**
     * ^GB Graphic Box. Draws a box or a line.
     *
     * @param sb sb
     * @param width box/line width
     * @param height box/line height
     * @return sb
     * @see #fieldOrigin(StringBuilder, int, int) fieldOrigin()
     */
    public StringBuilder graphicBox(StringBuilder sb, int width, int height) {
        sb.append("^GB");
        sb.append(width);
        sb.append(",");
        sb.append(height);
        sb.append(",");
        // Together with the previous comma this writes "width,height,,,". Thickness, color and
        // rounding are left empty, so the printer defaults apply.
        sb.append(",,");
        sb.append("^FS");
        return sb.append("\n");
    }

    /**
     * ^A Specifies the font used for the following text field.
     *
     * @param font font
     * @param orientation orientation
     * @param height height
     * @return sb
     */
    public StringBuilder setFont(StringBuilder sb, char font, char orientation, int height) {
        // Adds no ^FS, so the font applies to the next field. Call it after fieldOrigin/textBlock
        // and before setFieldText, which closes the field.
        sb.append("^A");
        sb.append(font);
        sb.append(orientation);
        sb.append(",");
        // Only the height is sent; the character width is left to the printer.
        return sb.append(height);
    }

    /**
     * ^PQ Print Quantity followed by ^XZ, which ends the label format.
     *
     * @param quantity number of labels to print
     * @return StringBuilder
     * @see ZplCommands#start(StringBuilder, boolean, int, int)
     */
    public StringBuilder end(StringBuilder sb, int quantity) {
        sb.append("^PQ");
        sb.append(quantity);
        sb.append("\n");
        // ^PQ must come before ^XZ because it belongs to the label format that ^XZ closes.
        return sb.append("^XZ");
    }

    /**
     * ^FD Field Data, terminated with ^FS.
     * The data can be any printable characters except ^FS, ^FD and ^ (carat).
     *
     * @param sb sb
     * @param text text
     * @return sb
     */
    public StringBuilder setFieldText(StringBuilder sb, String text) {
        sb.append("^FD");
        sb.append(text);
        sb.append("^FS");
        return sb.append("\n");
    }

    /**
     * Starts a label format (^XA) and sets the label home (^LH).
     * The margins are added to the offsets and negative results are clamped to 0.
     *
     * @param resetPrinter prepends ~S,ESZ
     * @param offsetX label home x
     * @param offsetY label home y
     * @return StringBuilder
     */
    public StringBuilder start(StringBuilder sb, boolean resetPrinter, int offsetX, int offsetY) {
        final String COMMAND = "^XA";

        if (resetPrinter) {
            // The tilde command is written before ^XA, outside the label format.
            sb.append("~S,ESZ\n");
        }

        // ^LH sets the home position that later ^FO coordinates are relative to.
        offsetX = Math.max(offsetX + mMarginX, 0);
        offsetY = Math.max(offsetY + mMarginY, 0);

        sb.append(COMMAND);
        sb.append("^LH");
        sb.append(offsetX);
        sb.append(",");
        sb.append(offsetY);
        return sb.append("\n");
    }

    /**
     * ^FB Field Block. Specifies a fixed text block.
     * Lines of text are automatically word-wrapped at spaces.
     *
     * @param sb sb
     * @param width width of the block in dots
     * @param maxLines maximum number of lines
     * @param justify Values: L, R, J, or C
     *                L = left justify; R = right justify
     *                J = justify
     *                C = center justify
     * @return sb
     */
    public StringBuilder textBlock(StringBuilder sb, int width, int maxLines, char justify) {
        // Opens a block but adds no ^FS. The following setFont and setFieldText complete the
        // field.
        sb.append("^FB");
        sb.append(width);
        sb.append(",");
        sb.append(maxLines);
        sb.append(",");
        // The empty parameter between the commas is line spacing, which is left at the printer
        // default.
        sb.append(",");
        sb.append(justify);
        return sb;
    }

    /**
     * ^BY Bar Code Field Default.
     * Sets the module width for subsequent bar codes.
     *
     * @param sb sb
     * @param moduleWidth module width (in dots)
     * @return StringBuilder
     */
    public StringBuilder setBarcodeFieldDefaults(StringBuilder sb, int moduleWidth) {
        // Only the module width is set. Ratio and height keep their defaults, and the setting
        // applies to every later barcode in the format.
        sb.append("^BY");
        sb.append(moduleWidth);
        return sb;
    }

    /**
     * ^BC Code 128 Bar Code.
     *
     * @param sb sb
     * @param height height of the bar code in dots
     * @param text String for the barcode
     * @return StringBuilder
     */
    public StringBuilder barcode(StringBuilder sb, int height, String text) {
        final char interpretationOrientation = 'N'; //Normal
        sb.append("^BC");
        sb.append(interpretationOrientation);
        sb.append(",");
        sb.append(height);
        sb.append(",Y"); //Print human-readable line
        sb.append(",N,N"); //not above the code, no check digit
        sb.append("^FD");
        sb.append(text);
        sb.append("^FS");
        return sb.append("\n");
    }
}
