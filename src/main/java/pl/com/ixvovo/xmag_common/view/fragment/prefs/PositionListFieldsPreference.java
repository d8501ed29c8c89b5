/*
 * Multiple-choice list preference for the fields shown in a position list. The list always starts
 * with four fixed fields and then adds up to five optional fields whose labels come from intent
 * extras and whose stored values are fixed keys. The constructor fills entries when XML gave none
 * and sizes the checked-state array to them. The default selection is "ean" alone.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;

public class PositionListFieldsPreference extends AbstractMultipleChoiceListPreference {
    /**
     * Adding label and value together keeps both lists the same length and in the same order.
     */
    private void add(ArrayList<CharSequence> entries, ArrayList<CharSequence> values, String entry, String value) {
        entries.add(entry);
        values.add(value);
    }

    public PositionListFieldsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries are built from the intent only when none were given in XML.
        if (getEntries() == null) {
            setData();
        }
        if (getEntries() != null) {
            // One checked flag per entry; if setData failed and entries stayed null, no array is
            // allocated.
            if (mEntryChecked == null || mEntryChecked.length != getEntries().length) {
                mEntryChecked = new boolean[getEntries().length];
            }
        }
    }

    @Override
    protected void setData() {
        try {
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> values = new ArrayList<>();
            // These four fields always come first, in this order.
            add(entries, values, "EAN", "ean");
            add(entries, values, "Symbol", "symbol");
            add(entries, values, "Stan", "stan");
            add(entries, values, "Rezerwacja", "rezerwacja");
            Intent intent = getIntent();
            // Only the label comes from the intent; the stored value is fixed. An intent holding
            // only "extra_field_2_name" gives EAN, Symbol, Stan, Rezerwacja and that name, with
            // values ending in "field2".
            if (intent.hasExtra("extra_field_1_name")) {
                add(entries, values, intent.getStringExtra("extra_field_1_name"), "field1");
            }
            if (intent.hasExtra("extra_field_2_name")) {
                add(entries, values, intent.getStringExtra("extra_field_2_name"), "field2");
            }
            if (intent.hasExtra("extra_field_3_name")) {
                add(entries, values, intent.getStringExtra("extra_field_3_name"), "field3");
            }
            if (intent.hasExtra("extra_field_4_name")) {
                add(entries, values, intent.getStringExtra("extra_field_4_name"), "field4");
            }
            if (intent.hasExtra("extra_position_field_1_name")) {
                add(entries, values, intent.getStringExtra("extra_position_field_1_name"), "positionfield1");
            }
            setEntries(entries.toArray(new CharSequence[entries.size()]));
            setEntryValues(values.toArray(new CharSequence[values.size()]));
        } catch (Exception ex) {
            LogUtils.LOGD("PositionListFieldsPreference", ex.getMessage());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is ignored; "ean" alone is always the default selection.
        return new CharSequence[] { "ean" };
    }
}
