/*
 * Holds ZPL constants shared by the label generator: the accepted printer resolutions, the output
 * charset and a Polish-to-ASCII letter mapping.
 */
package pl.com.ixvovo.xmag_label_printer.zpl;

public class ZplUtils {

    public interface ZplResolution {
        int DPI_203 = 203;
        int DPI_300 = 300;
        int DPI_600 = 600;

    }

    /**
     * This charset name is the one ZplLabelGenerator.encode passes to getBytes.
     */
    public static final String ZPL_ENCODING = "US-ASCII";

    /**
     * Each letter maps to a single character, so the length is unchanged; both ż and ź become z.
     */
    public static String replacePolishCharacters(String s) {
        return s.replace('ą', 'a')
                .replace('Ą', 'A')
                .replace('ć', 'c')
                .replace('Ć', 'C')
                .replace('ę', 'e')
                .replace('Ę', 'E')
                .replace('ł', 'l')
                .replace('Ł', 'L')
                .replace('ń', 'n')
                .replace('Ń', 'N')
                .replace('ó', 'o')
                .replace('Ó', 'O')
                .replace('ś', 's')
                .replace('Ś', 'S')
                .replace('ż', 'z')
                .replace('Ż', 'Z')
                .replace('ź', 'z')
                .replace('Ź', 'Z');

    }
}
