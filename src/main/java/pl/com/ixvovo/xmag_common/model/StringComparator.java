/*
 * Case-insensitive comparison through String.compareToIgnoreCase; a null lhs throws
 * NullPointerException.
 */
package pl.com.ixvovo.xmag_common.model;

public class StringComparator implements IConvertedTypeComparator {

    @Override
    public int compareToIgnoreCase(String lhs, String rhs) {
        return lhs.compareToIgnoreCase(rhs);
    }
}
