/*
 * Input filter that keeps an edit only if the whole resulting text parses as an integer within the
 * bounds. Returning null accepts the change and returning "" drops the inserted text.
 */
package pl.com.ixvovo.xmag_common.model;

import android.text.InputFilter;
import android.text.Spanned;

@Deprecated
public class InputFilterMinMax implements InputFilter {

	private int mMin, mMax;

	public InputFilterMinMax(int min, int max) {
		mMin = min;
		mMax = max;
	}

	public InputFilterMinMax(String min, String max) {
		mMin = Integer.parseInt(min);
		mMax = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Rebuilds the text as it would look after the edit: the part of dest before dstart,
			// then the new characters, then the part of dest after dend. Empty text fails to
			// parse, so the field cannot be cleared completely.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
			if (isInRange(mMin, mMax, input))
				return null;
		} catch (NumberFormatException nfe) {
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// The bounds may be given in either order, so (10, 1) still accepts 5.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
