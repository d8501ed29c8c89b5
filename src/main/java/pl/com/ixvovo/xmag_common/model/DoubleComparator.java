/*
 * Compares two strings as decimal numbers, with a comma accepted as the decimal separator. Empty
 * strings sort before non-empty ones, unparseable strings sort before numbers, and two unparseable
 * strings count as equal.
 */
package pl.com.ixvovo.xmag_common.model;

public class DoubleComparator implements IConvertedTypeComparator {

	@Override
	public int compareToIgnoreCase(String lhs, String rhs) {
		if (lhs.isEmpty()) {
			return rhs.isEmpty() ? 0 : -1;
		}

		if (rhs.isEmpty()) {
			return 1;
		}

		double lhsDouble;
		double rhsDouble;

		try {
			// For example, "1,5" is parsed as 1.5, so it compares greater than "1.25".
			lhsDouble = Double.parseDouble(lhs.replace(',', '.'));
		} catch (NumberFormatException e) {
			// The left side is not a number, so the result depends only on whether the right side
			// parses.
			try {
				Double.parseDouble(rhs.replace(',', '.'));
			} catch (NumberFormatException e2) {
				return 0;
			}
			return -1;
		}

		try {
			rhsDouble = Double.parseDouble(rhs.replace(',', '.'));
		} catch (NumberFormatException e) {
			return 1;
		}

		if (lhsDouble > rhsDouble) {
			return 1;
		} else if (lhsDouble < rhsDouble) {
			return -1;
		}

		return 0;
	}

}
