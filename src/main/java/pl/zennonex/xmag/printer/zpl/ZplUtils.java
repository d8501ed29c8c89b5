/*
 * Holds the text encoding used for ZPL output and the resolutions the label printer accepts.
 */
package pl.zennonex.xmag.printer.zpl;

public class ZplUtils {
    /**
     * ASCII
     */
    public static final String ZPL_ENCODING = "US-ASCII";

    public interface ZplResolution {
        int DPI_203 = 203;
        int DPI_300 = 300;
        int DPI_600 = 600;
    }

    /**
     * Maps each of the 18 Polish diacritic letters to its base ASCII letter, keeping case. Other
     * non-ASCII characters pass through unchanged.
     */
    public static String replacePolishCharacters(String text) {
        return text.replace('ą', 'a').replace('Ą', 'A')
                .replace('ć', 'c').replace('Ć', 'C')
                .replace('ę', 'e').replace('Ę', 'E')
                .replace('ł', 'l').replace('Ł', 'L')
                .replace('ń', 'n').replace('Ń', 'N')
                .replace('ó', 'o').replace('Ó', 'O')
                .replace('ś', 's').replace('Ś', 'S')
                .replace('ź', 'z').replace('Ź', 'Z')
                .replace('ż', 'z').replace('Ż', 'Z');
    }

}
