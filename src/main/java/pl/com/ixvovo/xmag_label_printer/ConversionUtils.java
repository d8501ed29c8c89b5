/*
 * Formats prices and splits long words for label text.
 */
package pl.com.ixvovo.xmag_label_printer;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class ConversionUtils {

    public static String priceToStringForLabel(double price) {
        DecimalFormat format = new DecimalFormat("###########0.00");

        // Two decimals, no digit grouping, comma separator: 3.5 gives 3.50, which becomes 3,50.
        return format.format(price).replace(".", ",");
    }

    /**
     * Cuts maxLength-sized chunks from the front, and any shorter rest comes last: "ABCDEFGHIJ"
     * with 4 gives ABCD, EFGH, IJ. An empty word gives an empty list.
     */
    public static LinkedList<String> breakTooLongWord(String word, int maxLength) {
        LinkedList<String> result = new LinkedList<>();

        while (word.length() > maxLength) {
            result.add(word.substring(0, maxLength));
            word = word.substring(maxLength);
        }

        if (!word.isEmpty())
            result.add(word);

        return result;
    }
}
