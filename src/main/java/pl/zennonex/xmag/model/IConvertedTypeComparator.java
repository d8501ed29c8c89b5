/*
 * Contract for ordering two text values once they are read as some type.
 */
package pl.zennonex.xmag.model;

public interface IConvertedTypeComparator {
    int compareTo(String valueA, String valueB);
}
