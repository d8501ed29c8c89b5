/*
 * Limits an editable field to integers between two bounds given in either order: each edit is kept
 * only when the whole resulting text parses as an int inside that range, otherwise it is replaced
 * by an empty string.
 */
package pl.zennonex.xmag.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

@Deprecated
public class InputFilterMinMax implements InputFilter {

    private int mMin, mMax;

    public InputFilterMinMax(int min, int max) {
        this.mMin = min;
        this.mMax = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.mMin = Integer.parseInt(min);
        this.mMax = Integer.parseInt(max);
    }



    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text as it would be after the edit; e.g. "10" with "5" typed at the end
            // gives 105, which is rejected for bounds 1 and 100, and non-numeric text fails to
            // parse and is rejected the same way.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(mMin, mMax, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Takes the smaller bound first, so (10, 1, 5) checks 1..10 and returns true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
