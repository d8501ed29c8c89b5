/*
 * Multi-select list preference whose value is the checked entry values joined with mSeparator.
 * Each time the dialog opens, it reloads entries and rebuilds the checked flags from the saved
 * value. Taps change only mEntryChecked; a positive close joins the checked values and saves them
 * through setValueAndEvent, while a negative close saves nothing, and the next opening rebuilds
 * the flags.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract public class AbstractMultipleChoiceListPreference extends AbstractListPreference {
    /**
     * One flag per entry value, in entry order. It is rebuilt on every dialog open.
     */
    protected boolean[] mEntryChecked;

    public AbstractMultipleChoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The order matters: restoreCheckedEntries sizes the flags from the entry values that
        // setData has just loaded.
        setData();
        restoreCheckedEntries();
        DialogInterface.OnMultiChoiceClickListener listener = (dialog, which, val) -> mEntryChecked[which] = val;
        builder.setMultiChoiceItems(this.getEntries(), mEntryChecked, listener);
    }

    /**
     * Turns the given values into their labels, in entry order, joined with ", ". For example,
     * entries A,B,C with values 1,2,3 and a list of [3,1] gives "A, C". Values that match no entry
     * are dropped.
     */
    protected CharSequence prepareSummary(List<CharSequence> clone) {
        List<CharSequence> entryValues = new ArrayList<>();
        int i = 0;
        CharSequence[] entries = this.getEntries();
        CharSequence[] entryValues2 = this.getEntryValues();
        if (null != entryValues2)
            for (CharSequence val : entryValues2) {
                if (clone.contains(val)) {
                    entryValues.add((String) entries[i]);
                }
                ++i;
            }
        return join(entryValues, ", ");
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The default value is expected to be a CharSequence array, and null counts as no
        // selection. When restoring, the joined default is used only if nothing was saved before.
        CharSequence[] d = defaultValue == null ? new CharSequence[0] : (CharSequence[]) defaultValue;
        String xmag_common = join(Arrays.asList(d), mSeparator);
        setValueAndEvent(restoreValue ? getPersistedString(xmag_common) : xmag_common);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        List<CharSequence> res = new ArrayList<>();
        CharSequence[] entryValues = this.getEntryValues();
        // Values are collected in entry order, not in the order they were tapped.
        if (positiveResult && entryValues != null) {
            for (int i = 0; i < entryValues.length; i++) {
                if (mEntryChecked[i]) {
                    res.add((String) entryValues[i]);
                }
            }
            setValueAndEvent(join(res, mSeparator));
        }
    }

    /**
     * Matches each entry value against the split saved value. getEntryValues must not be null
     * here, which setData is expected to ensure.
     */
    protected void restoreCheckedEntries() {
        CharSequence[] entryValues = this.getEntryValues();
        CharSequence[] vals = unpack(this.getValue());
        int index = 0;
        mEntryChecked = new boolean[entryValues.length];
        if (null != vals) {
            List<CharSequence> values = Arrays.asList(vals);
            for (CharSequence value : entryValues) {
                mEntryChecked[index++] = values.contains(value);
            }
        }
    }
}
