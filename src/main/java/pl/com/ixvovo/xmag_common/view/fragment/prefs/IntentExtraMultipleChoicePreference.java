/*
 * Multiple-choice list preference whose ids and names come from string arrays in its own extras
 * bundle rather than from XML entries. The constructor reads from XML attributes the two extra
 * keys to look up and an optional comma-separated list of keys selected by default. setData then
 * fetches both arrays by those keys and hands them to the base class. PrefsFragmentArticles and
 * PrefsFragmentDocuments copy a Bundle into the extras of each top-level preference on their
 * screens.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;

public class IntentExtraMultipleChoicePreference extends AbstractMultipleChoiceListPreference {
    private final String mIdsExtraName;
    private final String mNamesExtraName;
    private final String mDefaultKeys;

    public IntentExtraMultipleChoicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IntentExtraMultipleChoicePreference);

        mIdsExtraName = typedArray.getString(R.styleable.IntentExtraMultipleChoicePreference_ids_array_extra_name);
        mNamesExtraName = typedArray.getString(R.styleable.IntentExtraMultipleChoicePreference_names_array_extra_name);
        mDefaultKeys = typedArray.getString(R.styleable.IntentExtraMultipleChoicePreference_default_keys);
        // Example: "a,b" becomes the default selection {"a","b"}; a missing or empty attribute
        // sets no default here.
        if (mDefaultKeys != null && !mDefaultKeys.isEmpty()) {
            setDefaultValue(mDefaultKeys.split(","));
        }

        // Recycling returns the TypedArray to the framework once all three attributes are read.
        typedArray.recycle();
    }

    @Override
    protected void setData() {
        // Without extras there is nothing to list, so the data is left as the base class has it.
        if (getExtras() == null) {
            return;
        }

        String[] rawIds = getExtras().getStringArray(mIdsExtraName);
        String[] rawNames = getExtras().getStringArray(mNamesExtraName);
        setDataFromStringArrays(rawIds, rawNames);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Gives an empty selection when no default keys were declared, otherwise the same split as
        // in the constructor; the TypedArray argument is not used.
        if (mDefaultKeys == null || mDefaultKeys.isEmpty()) {
            return new CharSequence[]{};
        } else {
            return mDefaultKeys.split(",");
        }
    }
}
