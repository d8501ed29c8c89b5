/*
 * Base class for list preferences that store one or more selected values as a single string joined
 * with mSeparator. join builds that string, unpack splits it back, and setValueAndEvent passes the
 * split values to the change listener before saving the string. Subclasses supply entries through
 * setData, often by way of setDataFromStringArrays.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

abstract public class AbstractListPreference extends ListPreference {
    protected final static String DEFAULT_SEPARATOR = ",";

    /**
     * Row-binding contract used by list adapters: SetViews runs once, when a row view is inflated,
     * to cache its child views; SetValues runs on every bind to fill those views for one item.
     */
    public interface ViewHolder<ObjectType> {
        void SetViews(View view);

        void SetValues(int layoutId, ObjectType object, int position);
    }

    /**
     * Used by join and unpack. Changing it after values have been saved means strings saved
     * earlier no longer split correctly.
     */
    protected String mSeparator = DEFAULT_SEPARATOR;

    public AbstractListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null or empty input gives the empty string. Each item has the separator removed so that
     * unpack can split the result again: for example, ["a","b,c"] with "," gives "a,bc".
     */
    public static String join(Iterable<? extends CharSequence> array, String separator) {
        String out = "";
        if (null != array) {
            Iterator<? extends CharSequence> it = array.iterator();
            if (it.hasNext()) {
                StringBuilder sb = new StringBuilder(String.valueOf(it.next()).replace(separator, ""));
                while (it.hasNext()) {
                    sb.append(separator);
                    sb.append(String.valueOf(it.next()).replace(separator, ""));
                }
                out = sb.toString();
            }
        }
        return out;
    }

    protected void setValueAndEvent(String newValue) {
        // The listener receives the unpacked array rather than the raw string, and the value is
        // saved only if the listener accepts it.
        if (callChangeListener(unpack(newValue)))
            setValue(newValue);
    }

    protected CharSequence[] unpack(CharSequence val) {
        // Null or empty text gives an empty array. Otherwise the value must be a String, and
        // String.split reads mSeparator as a regular expression.
        return val == null || "".contentEquals(val) ? new CharSequence[0]
                : ((String) val).split(mSeparator);
    }

    /**
     * Called each time the dialog is about to open, to fill entries and entry values.
     */
    abstract protected void setData();

    /**
     * Pairs values with labels up to the length of the shorter array and skips any pair where
     * either side is empty. A first pass counts the pairs to size the arrays exactly, and a second
     * pass fills them. For example, values ["1","","3"] with labels ["A","B",""] gives a single
     * entry, A with value 1.
     */
    public void setDataFromStringArrays(String[] values, String[] labels) {
        try {
            int itemCount = 0;
            for (int i = 0; i < Math.min(values.length, labels.length); ++i)
                if (!values[i].isEmpty() && !labels[i].isEmpty())
                    ++itemCount;
            CharSequence[] entries = new CharSequence[itemCount];
            CharSequence[] entryValues = new CharSequence[itemCount];
            for (int i = 0, j = 0; i < Math.min(values.length, labels.length); ++i)
                if (!values[i].isEmpty() && !labels[i].isEmpty()) {
                    entries[j] = labels[i];
                    entryValues[j] = values[i];
                    ++j;
                }

            setEntries(entries);
            setEntryValues(entryValues);
        } catch (Exception ignore) {
            // Any exception, such as a null array or a null element, leaves the preference with no
            // entries at all.
            CharSequence[] entries = new CharSequence[0];
            CharSequence[] entryValues = new CharSequence[0];
            setEntries(entries);
            setEntryValues(entryValues);
        }
    }
}
