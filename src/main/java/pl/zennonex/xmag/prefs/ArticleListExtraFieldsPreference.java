/*
 * Multi-select list preference whose choices are the extra article fields defined in the database
 * parameters, up to four; the chosen field ids are stored as one comma-joined string. Choices are
 * rebuilt from the database each time the dialog is prepared, checked flags are restored from the
 * stored value and updated by clicks, and on OK the checked ids are joined, offered to the change
 * listener as an array, persisted and shown as a summary of field names.
 */
package pl.zennonex.xmag.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class ArticleListExtraFieldsPreference extends ListPreference {

    private static final String DEFAULT_SEPARATOR = ",";

    private String separator;
    /**
     * One flag per entry, indexed like getEntries; reallocated whenever the entry count changes.
     */
    private boolean[] entryChecked;
    private TowaryParametryDao mTpDao;

    public ArticleListExtraFieldsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needs an existing database helper when the preference is created, since
        // DbHelper.getInstance() is used directly.
        mTpDao = new TowaryParametryDao(DbHelper.getInstance().getWritableDatabase(), new DbSettingsProvider(context, DbHelper.getCurrentDbName()));
        if (getEntries() == null) {
            setData();
        }
        if (getEntries() != null && (entryChecked == null || entryChecked.length != getEntries().length)) {
            entryChecked = new boolean[getEntries().length];
        }

        separator = DEFAULT_SEPARATOR;
    }

    private void setData() {
        try {
            TowaryParametry towary = mTpDao.get();
            // Counted first so both arrays get the exact size. With fields 1 and 3 defined, count
            // is 2, entries are the names of fields 1 and 3, and values are their ids as strings,
            // in that order.
            int count = 0;
            if (towary.hasExtraField1()) {
                count++;
            }
            if (towary.hasExtraField2()) {
                count++;
            }
            if (towary.hasExtraField3()) {
                count++;
            }
            if (towary.hasExtraField4()) {
                count++;
            }
            CharSequence[] entries = new CharSequence[count];
            CharSequence[] entryValues = new CharSequence[count];
            int i = 0;
            if (towary.hasExtraField1()) {
                entries[i] = towary.getPole1().getName();
                entryValues[i] = String.valueOf(towary.getPole1().getId());
                i++;
            }
            if (towary.hasExtraField2()) {
                entries[i] = towary.getPole2().getName();
                entryValues[i] = String.valueOf(towary.getPole2().getId());
                i++;
            }
            if (towary.hasExtraField3()) {
                entries[i] = towary.getPole3().getName();
                entryValues[i] = String.valueOf(towary.getPole3().getId());
                i++;
            }
            if (towary.hasExtraField4()) {
                entries[i] = towary.getPole4().getName();
                entryValues[i] = String.valueOf(towary.getPole4().getId());
            }
            setEntries(entries);
            setEntryValues(entryValues);
        } catch (Exception e) {
            // entries stay unchanged when the parameters cannot be read
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Re-read on every opening so fields added since creation appear.
        setData();
        if (getEntries() != null && (entryChecked == null || entryChecked.length != getEntries().length)) {
            entryChecked = new boolean[getEntries().length];
        }
        restoreCheckedEntries();
        // Writes into the same array given to setMultiChoiceItems, so clicks update the state that
        // onDialogClosed reads.
        DialogInterface.OnMultiChoiceClickListener listener = (dialogInterface, which, isChecked) -> entryChecked[which] = isChecked;
        builder.setMultiChoiceItems(getEntries(), entryChecked, listener);
    }

    private CharSequence[] unpack(CharSequence val) {
        if(val == null || "".contentEquals(val)) {
            return new CharSequence[0];
        } else {
            // Null or empty gives an empty array; otherwise the String is split on the separator,
            // so "3,7" becomes "3" and "7".
            return ((String) val).split(separator);
        }
    }

    public CharSequence[] getCheckedValues() {
        return unpack(getValue());
    }

    private void restoreCheckedEntries() {
        CharSequence[] entryValues = getEntryValues();
        CharSequence[] vals = unpack(getValue());

        if(vals != null && entryChecked != null) {
            List<CharSequence> list = Arrays.asList(vals);
            // An entry is checked exactly when its value string is in the stored list; contains
            // uses equals, so both sides must be Strings, which split and String.valueOf in
            // setData provide.
            for (int i = 0; i < entryValues.length; i++) {
                CharSequence val = entryValues[i];
                entryChecked[i] = list.contains(val);
            }
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        List<CharSequence> values = new ArrayList<>();
        CharSequence[] entryValues = getEntryValues();

        // Cancel leaves the value alone. On OK the checked values are joined in entry order, so
        // checking the entries with ids 3 and 7 gives "3,7".
        if (positiveResult && entryValues != null) {
            for (int i=0; i<entryValues.length; i++) {
                if (entryChecked[i]) {
                    values.add((String) entryValues[i]);
                }
            }
            String value = join(values, separator);
            setValueAndEvent(value);
            setSummary(prepareSummary(Arrays.asList(getCheckedValues())));
        }
    }

    private void setValueAndEvent(String value) {
        // The change listener gets the unpacked array, not the joined string; if it returns false
        // the old value is kept.
        if (callChangeListener(unpack(value))) {
            setValue(value);
        }
    }

    /**
     * Maps stored values back to entry names by position and joins them with ", ".
     */
    private CharSequence prepareSummary(List<CharSequence> values) {
        List<CharSequence> sentries = new ArrayList<>();
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entryValues != null) {
            int i = 0;
            for (CharSequence val : entryValues) {
                if (values.contains(val)) {
                    sentries.add((String) entries[i]);
                }
                i++;
            }
        }

        return join(sentries, ", ");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a text array, which onSetInitialValue joins into the stored
        // form.
        return a.getTextArray(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // The default array is joined with the separator. When restoring, the persisted string is
        // used, with the joined default as fallback; the summary is set from that value before it
        // is offered to the listener.
        List<CharSequence> defValueC = Arrays.asList(defaultValue == null ? new CharSequence[0]  : (CharSequence[]) defaultValue);
        String defVal = join(defValueC, separator);
        String val = restoreValue ? ((defVal instanceof String) ? getPersistedString(defVal) : null) : defVal;
        setSummary(prepareSummary(Arrays.asList(unpack(val))));
        setValueAndEvent(val);
    }

    /**
     * Joins the elements' string forms with glue; null or empty input gives "", so "a" and "b"
     * with ", " become "a, b".
     */
    protected static String join(Iterable<?> list, String glue) {
        if (list != null) {
            Iterator<?> i = list.iterator();
            if (i.hasNext()) {
                StringBuilder sb = new StringBuilder(String.valueOf(i.next()));
                while (i.hasNext()) {
                    sb.append(glue)
                            .append(i.next());
                }

                return sb.toString();
            }
        }

        return "";
    }
}
