/*
 * Compares two strings as integers, so "10" is greater than "9", unlike in string order. Empty
 * strings sort first. Decimals, commas and values outside the int range count as unparseable and
 * sort before numbers.
 */
package pl.com.ixvovo.xmag_common.model;

public class IntegerComparator implements IConvertedTypeComparator {

	@Override
	public int compareToIgnoreCase(String lhs, String rhs) {
		if (lhs.isEmpty()) {
			return rhs.isEmpty() ? 0 : -1;
		}

		if (rhs.isEmpty()) {
			return 1;
		}

		int lhsInt;
		int rhsInt;

		try {
			lhsInt = Integer.parseInt(lhs);
		} catch (NumberFormatException e) {
			// Two unparseable strings are treated as equal.
			try {
				Integer.parseInt(rhs);
			} catch (NumberFormatException e2) {
				return 0;
			}
			return -1;
		}

		try {
			rhsInt = Integer.parseInt(rhs);
		} catch (NumberFormatException e) {
			return 1;
		}

		if (lhsInt > rhsInt) {
			return 1;
		} else if (lhsInt < rhsInt) {
			return -1;
		}

		return 0;
	}

}
