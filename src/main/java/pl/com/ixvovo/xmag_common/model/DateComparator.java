package pl.com.ixvovo.xmag_common.model;

import java.text.ParseException;
import java.util.Date;

import pl.com.ixvovo.xmag_common.util.ConversionUtils;

/**
 * Date comparator wrapper, which converts strings into Date objects before comparing. 
 */
public class DateComparator implements IConvertedTypeComparator {

	/**
	 * Compare with case ignoring. 
	 * 
	 * @param stringData1 data to compare.
	 * @param stringData2 data to compare.
	 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
	 */
	@Override
	public int compareToIgnoreCase(String stringData1, String stringData2) {
		
		// Two empty arguments are equal; an empty first argument is otherwise the smaller.
		if (stringData1.isEmpty())
			return stringData2.isEmpty() ? 0 : -1;
		
		if (stringData2.isEmpty())
			return 1;
		
		Date dt1;

		// If both strings fail to parse, they are equal.
		try {
			dt1 = ConversionUtils.getDateFromString(stringData1);
		} catch (ParseException e1) {
			try {
				ConversionUtils.getDateFromString(stringData2);
			} catch (ParseException e2) {
				return 0;
			}
			return -1;
		}

		Date dt2;
		
		try {
			dt2 = ConversionUtils.getDateFromString(stringData2);
		} catch (ParseException e) {
			return 1;
		}
		
		// Plain chronological order; case plays no part for dates.
		return dt1.compareTo(dt2);
	}
}
