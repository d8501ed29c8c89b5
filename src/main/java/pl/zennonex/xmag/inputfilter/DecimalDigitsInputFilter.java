package pl.zennonex.xmag.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts an edit only if the resulting text is a plain decimal within the configured digit
 * limits. Otherwise it keeps the text as it was.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern1;
    Pattern mPattern2;

    /**
     *
     * @param digitsBeforeZero maximum number of digits before decimal point, minimum 1
     * @param digitsAfterZero maximum number of digits after decimal point (>= 0)
     * @throws NumberFormatException if digitsBeforeZero is less than 1 or digitsAfterZero is negative
     */
    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) throws NumberFormatException {
        if(digitsBeforeZero<1 || digitsAfterZero<0) throw new NumberFormatException();
        mPattern1=Pattern.compile("^((\\.)||([0]))?$");
        // With (3,2): "123.45", "12.", ".5" and "" match. "1234" and "1.234" do not. The empty
        // text always matches, so the field can be cleared.
        mPattern2=Pattern.compile("([0-9]{0,"+digitsBeforeZero+"}+\\.[0-9]{0,"+digitsAfterZero+"})||([0-9]{0,"+digitsBeforeZero+"})||$^"); //last or clause is to allow deleting all characters
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Holds the characters of dest that the edit would replace. Returning them on rejection
        // leaves dest unchanged.
        String sourceString=dest.subSequence(dstart, dend).toString();
        // The full text as it would look after the edit: dest before dstart, then the whole
        // source, then dest from dend.
        String destString=dest.subSequence(0,dstart).toString()+source.toString()+dest.toString().substring(dend);
        // If the result would be a lone ".", the typed text is replaced with "0".
        if(destString.equals(".")) return "0";
        // A null return accepts the source unchanged.
        if(mPattern2.matcher(destString).matches()) {
            return null;
        } else {
            return sourceString;
        }
    }
}
