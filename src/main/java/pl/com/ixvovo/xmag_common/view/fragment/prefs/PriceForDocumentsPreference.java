/*
 * Single-choice list preference whose choices are the price names passed in its extras.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.view.AbstractSingleChoiceListPreference;

public class PriceForDocumentsPreference extends AbstractSingleChoiceListPreference {

    public PriceForDocumentsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setData() {
        String[] priceNames = getExtras().getStringArray("prices");
        // The same names serve as both labels and values, so the stored value is the price name
        // itself.
        setDataFromStringArrays(priceNames, priceNames);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getTextArray(index);
    }
}
