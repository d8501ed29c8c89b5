/*
 * Appends single ZPL commands to a caller's StringBuilder and returns it, so calls can be chained.
 * A label is built by start, then for each field an origin, an optional block and font, and a data
 * command closing with ^FS, then end. The margins given at construction shift every field origin
 * and the home position.
 */
package pl.zennonex.xmag.printer.zpl;

/**
 * Builds ZPL commands. Coordinates passed to origin commands are shifted by the configured margins
 * and clamped at zero.
 * <p/>
 * All commands use StringBuilder for string concatenation.
 */
public class ZplCommands {

    private int mMarginX;
    private int mMarginY;

    public ZplCommands(int marginX, int marginY) {
        this.mMarginX = marginX;
        this.mMarginY = marginY;
    }

    /**
     * Negative results after adding the margin become 0, e.g. x = -5 with margin 3 gives 0.
     */
    public StringBuilder fieldOrigin(StringBuilder builder, int x, int y) {
        int a = x + mMarginX < 0 ? 0 : x+mMarginX;
        int b = y + mMarginY >= 0 ? y +mMarginY : 0;

        return builder.append("^FO").append(a).append(",").append(b);
    }

    public StringBuilder graphicBox(StringBuilder builder, int w, int h) {
        return builder.append("^GB").append(w).append(",").append(h).append(",,,^FS\n");
    }

    public StringBuilder setFont(StringBuilder builder, char fontSymbol, char fontOrientation, int height) {
        return builder.append("^A").append(fontSymbol).append(fontOrientation).append(",").append(height);
    }

    /**
     * ^PQ sets the copy count and ^XZ closes the format, so this must be the last call for a
     * label.
     */
    public StringBuilder end(StringBuilder builder, int copies) {
        return builder.append("^PQ").append(copies).append("\n").append("^XZ");
    }

    public StringBuilder setFieldText(StringBuilder builder, String fieldText) {
        return builder.append("^FD").append(fieldText).append("^FS\n");
    }

    /**
     * Must be the first call for a label. When the emulation flag is set an extra line precedes
     * ^XA, and the home position gets the same margin shift and clamping as field origins.
     */
    public StringBuilder start(StringBuilder builder, boolean emulateGodex, int homeX, int homeY) {
        int m = homeX + mMarginX < 0 ? 0 : homeX + mMarginX;
        int p = homeY + mMarginY >= 0 ?  homeY + mMarginY : 0;

        if (emulateGodex) {
            builder = builder.append("~S,ESZ\n");
        }
        return builder.append("^XA").append("^LH").append(m).append(",").append(p).append("\n");
    }

    public StringBuilder textBlock(StringBuilder builder, int width, int maxLines, char alignment) {
        return builder.append("^FB").append(width).append(",").append(maxLines).append(",,").append(alignment);
    }

    /**
     * ^BY applies to the barcode commands that follow, so it has to be emitted before barcode.
     */
    public StringBuilder setBarcodeFieldDefaults(StringBuilder builder, int moduleWidth) {
        return builder.append("^BY").append(moduleWidth);
    }

    public StringBuilder barcode(StringBuilder builder, int barcodeHeight, String barcode) {
        return builder.append("^BCN,").append(barcodeHeight).append(",Y,N,N^FD").append(barcode).append("^FS\n");
    }
}
