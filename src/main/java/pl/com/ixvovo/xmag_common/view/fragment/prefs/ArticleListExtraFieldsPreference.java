/*
 * Multiple-choice list preference whose entries are the article extra fields passed in its intent
 * as a parallel array of ids and an array of names.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;

public class ArticleListExtraFieldsPreference extends AbstractMultipleChoiceListPreference {
    public ArticleListExtraFieldsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setData() {
        Intent intent = getIntent();
        setDataFromStringArrays(intent.getStringArrayExtra("article_extra_field_ids"),
                intent.getStringArrayExtra("article_extra_field_names"));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a text array, matching a set of selected values.
        return a.getTextArray(index);
    }
}
