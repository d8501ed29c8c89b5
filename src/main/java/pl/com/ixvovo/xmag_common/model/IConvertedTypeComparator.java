package pl.com.ixvovo.xmag_common.model;

/**
 * Compares String values with a specific data type in mind (to allow for example comparing Strings as Integers).
 */
public interface IConvertedTypeComparator {
	/**
	 * Compares two Strings ignoring case-differences. Returns 0 if equal, 1, if lhs is greater than rhs and -1, if rhs
	 * is greater than lhs.
	 *
	 * @param lhs First value to compare.
	 * @param rhs Second value to compare.
	 * @return 0, 1 or -1 as described above.
	 */
	int compareToIgnoreCase(String lhs, String rhs);
}
