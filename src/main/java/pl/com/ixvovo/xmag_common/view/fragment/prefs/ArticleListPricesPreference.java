/*
 * Multiple-choice list preference listing the price names passed in its intent, where each price
 * name is both its label and its stored value.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;

public class ArticleListPricesPreference extends AbstractMultipleChoiceListPreference {
    public ArticleListPricesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries are filled from the intent only when none were given in XML.
        if (getEntries() == null) {
            setData();
        }
        if (getEntries() != null) {
            // Keeps one checked flag per entry, e.g. three prices give a new boolean[3], all
            // unchecked.
            if (mEntryChecked == null || mEntryChecked.length != getEntries().length) {
                mEntryChecked = new boolean[getEntries().length];
            }
        }
    }

    @Override
    protected void setData() {
        Intent intent = getIntent();
        String[] prices;
        // With no intent or no "prices" extra the list is empty rather than null.
        if (intent != null  &&  intent.hasExtra("prices")) {
            prices = intent.getStringArrayExtra("prices");
        } else {
            prices = new String[0];
        }
        // The same array serves as both labels and values.
        setDataFromStringArrays(prices, prices);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getTextArray(index);
    }
}
