/*
 * Orders two text values as decimal numbers and accepts a comma as the decimal point; empty or
 * unparsable text ranks below any number, and two such values compare equal.
 */
package pl.zennonex.xmag.model;

public class DoubleComparator implements IConvertedTypeComparator {
    @Override
    public int compareTo(String valueA, String valueB) {
        // niepoprawne wartości uważamy za najmniejsze
        if (valueA.isEmpty()) return valueB.isEmpty() ? 0 : -1;
        if (valueB.isEmpty()) return 1;

        double dA;
        try
        {
            // The comma is swapped for a dot, so "3,5" parses as 3.5.
            dA = Double.parseDouble(valueA.replace(',','.'));
        } catch (NumberFormatException e) {
            try
            {
                Double.parseDouble(valueB.replace(',','.'));
            } catch (NumberFormatException e2) {
                return 0;
            }
            return -1;
        }

        double dB;
        try
        {
            dB = Double.parseDouble(valueB.replace(',','.'));
        } catch (NumberFormatException e) {
            return 1;
        }

        // A NaN on either side fails both tests and falls through to 0.
        if (dA>dB) return 1;
        if (dA<dB) return -1;
        return 0;
    }
}
