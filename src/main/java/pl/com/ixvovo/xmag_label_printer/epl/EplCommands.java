/*
 * Appends printer command lines for one label to a StringBuilder. start writes the header with the
 * label width after q; textBox, barcode and frame each add one element; and end adds a P line with
 * the repetition count. Each element is shifted by the margins fixed at construction, and each
 * method returns the builder it was given so calls can be chained.
 */
package pl.com.ixvovo.xmag_label_printer.epl;

public class EplCommands {
    private int mMarginX;
    private int mMarginY;

    public EplCommands(int marginX, int marginY) {
        mMarginX = marginX;
        mMarginY = marginY;
    }

    /**
     * Writes the start corner, the line thickness and the end corner, where the end corner is the
     * shifted start plus width and height. With x 10, margin 5 and width 100, the line carries 15
     * and 115.
     */
    public StringBuilder frame(StringBuilder sb, int x, int y, int width, int height, int thickness) {
        x += mMarginX;
        y += mMarginY;

        // Clamping means a negative margin can pull an element left only as far as the edge: x 3
        // with margin -10 ends at 0.
        x = Math.max(x, 0);
        y = Math.max(y, 0);

        sb.append("X");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",");
        sb.append(thickness);
        sb.append(",");
        sb.append(x + width);
        sb.append(",");
        sb.append(y + height);
        sb.append("\n");
        return sb;
    }

    public StringBuilder start(StringBuilder sb, boolean godexEmulation, String labelName, int labelWidth) {
        if (godexEmulation) {
            sb.append("~S,ESE\n");
        }

        sb.append("I8,B\n");
        sb.append("N\n");
        sb.append("q");
        sb.append(labelWidth);
        sb.append("\n");

        return sb;
    }

    public StringBuilder end(StringBuilder sb, String labelName, int repetitions) {
        sb.append("P");
        sb.append(repetitions);
        sb.append("\n");

        return sb;
    }

    public StringBuilder textBox(StringBuilder sb, int x, int y, int font, int xSize, int ySize, String message) {
        x += mMarginX;
        y += mMarginY;

        x = Math.max(x, 0);
        y = Math.max(y, 0);

        sb.append("A");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",0,");
        sb.append(font);
        sb.append(",");
        sb.append(xSize);
        sb.append(",");
        sb.append(ySize);
        sb.append(",N,\"");
        // The message is placed between double quotes exactly as given.
        sb.append(message);
        sb.append("\"\n");
        return sb;
    }

    public StringBuilder barcode(StringBuilder sb, int x, int y, int w, int wb, int h, String message) {
        x += mMarginX;
        y += mMarginY;

        x = Math.max(x, 0);
        y = Math.max(y, 0);

        sb.append("B");
        sb.append(x);
        sb.append(",");
        sb.append(y);
        sb.append(",0,1B,");
        sb.append(w);
        sb.append(",");
        sb.append(wb);
        sb.append(",");
        sb.append(h);
        sb.append(",B,\"");
        sb.append(message);
        sb.append("\"\n");
        return sb;
    }
}
