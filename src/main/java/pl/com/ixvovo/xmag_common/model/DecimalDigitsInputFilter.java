/*
 * Limits edited text to a decimal number with at most the given digits before and after the point,
 * judging the text as it would be after each edit.
 */
package pl.com.ixvovo.xmag_common.model;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {

	Pattern mPattern1, mPattern2;

	public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) throws NumberFormatException {
		if (digitsBeforeZero < 1 || digitsAfterZero < 0) throw new NumberFormatException();
		mPattern1 = Pattern.compile("^((\\.)||([0]))?$");
		mPattern2 = Pattern.compile("([0-9]{0," + digitsBeforeZero + "}+" +
				"\\.[0-9]{0," + digitsAfterZero + "})" +
				"||([0-9]{0," + digitsBeforeZero + "})" +
				"||$^");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		String oldString = dest.subSequence(dstart, dend).toString();
		// Builds the would-be text by replacing dest's dstart..dend range with source. A result of
		// just "." inserts "0" instead.
		String newString = dest.subSequence(0, dstart) + source.toString() + dest.toString().substring(dend);

		if (newString.equals(".")) {
			return "0";
		}

		Matcher matcher = mPattern2.matcher(newString);
		// Returning null accepts the edit, and returning the replaced text cancels it. For
		// example, with limits 5 and 2, typing a third decimal into "1.23" is rejected.
		if (matcher.matches())
			return null;
		else return oldString;

	}
}
