/*
 * Single-select list preference whose value is one entry value. When the dialog opens, it reloads
 * entries and moves mSelectedItem to the saved value's index. Taps only record the index, and a
 * positive close saves the entry value at that index through setValueAndEvent.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import java.util.Arrays;

abstract public class AbstractSingleChoiceListPreference extends AbstractListPreference {
    /**
     * Index into the entry values. When the saved value matches no entry, the previous index is
     * kept, which is 0 at first.
     */
    protected int mSelectedItem = 0;

    public AbstractSingleChoiceListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // setData must run first, so that the index is looked up in the current entry values.
        setData();
        restoreCheckedEntry();
        DialogInterface.OnClickListener listener = (dialog, which) -> mSelectedItem = which;
        builder.setSingleChoiceItems(this.getEntries(), mSelectedItem, listener);
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A default array with several items is joined with mSeparator into one string.
        String val = join(Arrays.asList(defaultValue == null ? new CharSequence[0] : (CharSequence[]) defaultValue), mSeparator);
        setValueAndEvent((restoreValue ? (val instanceof String ? getPersistedString(val) : null) : val));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = this.getEntryValues();
        if (positiveResult && entryValues != null) {
            // Saves only when mSelectedItem is a valid index, and otherwise nothing changes.
            for (int i = 0; i < entryValues.length; i++) {
                if (i == mSelectedItem) {
                    setValueAndEvent((String) entryValues[i]);
                    break;
                }
            }
        }
    }

    /**
     * Uses the first entry whose text equals the saved value. A null saved value leaves the index
     * unchanged.
     */
    protected void restoreCheckedEntry() {
        CharSequence[] entryValues = this.getEntryValues();
        String val = this.getValue();
        if (null != val)
            for (int i = 0; i < entryValues.length; ++i)
                if (val.contentEquals(entryValues[i])) {
                    mSelectedItem = i;
                    return;
                }
    }
}
