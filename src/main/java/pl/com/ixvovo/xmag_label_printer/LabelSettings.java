/*
 * Immutable bundle of per-print label options, passed with PrintoutValues to
 * LabelGenerator.getCommand. Every field is final and is set once by the constructor.
 */
package pl.com.ixvovo.xmag_label_printer;

public class LabelSettings {
    /**
     * Print count, which TemplateLabelGenerator substitutes for <LICZBA_ETYKIET>.
     */
    public final int repetitions;
    public final String labelTemplate;
    public final int marginX;
    public final int marginY;
    public final int labelWidthDots;
    public final int labelHeightDots;
    public final boolean godexEmulation;
    public final int dpi;
    public final boolean debugFrames;

    public LabelSettings(int repetitions, String labelTemplate, int marginX, int marginY, int labelWidthDots, int labelHeightDots, boolean godexEmulation, int dpi, boolean debugFrames) {
        this.repetitions = repetitions;
        this.labelTemplate = labelTemplate;
        this.marginX = marginX;
        this.marginY = marginY;
        this.labelWidthDots = labelWidthDots;
        this.labelHeightDots = labelHeightDots;
        this.godexEmulation = godexEmulation;
        this.dpi = dpi;
        this.debugFrames = debugFrames;
    }
}
