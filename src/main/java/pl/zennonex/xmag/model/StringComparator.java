/*
 * Plain case-sensitive lexicographic order of the raw text, with no conversion.
 */
package pl.zennonex.xmag.model;

public class StringComparator implements IConvertedTypeComparator {
    @Override
    public int compareTo(String valueA, String valueB) {
        return valueA.compareTo(valueB);
    }
}
