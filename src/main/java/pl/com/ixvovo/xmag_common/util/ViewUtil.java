/*
 * Helpers that build labelled form rows at runtime and map theme codes to styles. The add* methods
 * inflate a row layout, set its label text, append the row to the given LinearLayout, and return
 * the value widget inside it so the caller can read or fill it. The getDummy* methods return
 * detached, hidden widgets. setTheme and getTheme translate between the codes "1" to "4" and four
 * app styles, and logScreenParameters writes the default display size to the debug log.
 */
package pl.com.ixvovo.xmag_common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.Delegates;

public class ViewUtil {
    /**
     * Builds an EditText that is GONE (it takes no layout space) and disabled, and has no parent.
     * The three getDummy methods below follow the same pattern for their own widget types.
     */
    public static EditText getDummyEditText(Context context) {
        EditText res = new EditText(context);
        res.setVisibility(View.GONE);
        res.setEnabled(false);
        return res;
    }
    public static TextView getDummyTextView(Context context) {
        TextView res = new TextView(context);
        res.setVisibility(View.GONE);
        res.setEnabled(false);
        return res;
    }

    public static AutoCompleteTextView getDummyAutoCompleteTextView(Context context) {
        AutoCompleteTextView res = new AutoCompleteTextView(context);
        res.setVisibility(View.GONE);
        res.setEnabled(false);
        return res;
    }

    public static Spinner getDummySpinner(Context context) {
        Spinner res = new Spinner(context);
        res.setVisibility(View.GONE);
        res.setEnabled(false);
        return res;
    }

    /**
     * Same as the overload below with hidden set to false, so the row is visible.
     */
    public static EditText addEditableField(LayoutInflater inflater, LinearLayout layout, String label,
                                            InputFilter[] filters, boolean singleLine, int inputType, int editableFieldLayout, int buttonState,
                                            View.OnClickListener onClickListener, Delegates.NoParamAction onEnterAction) {
        return addEditableField(inflater, layout, label, filters, singleLine, inputType, editableFieldLayout, buttonState, onClickListener, false, onEnterAction);
    }

    public static EditText addEditableField(LayoutInflater inflater, LinearLayout layout, String label,
                                            InputFilter[] filters, boolean singleLine, int inputType, int editableFieldLayout,
                                            int buttonState, View.OnClickListener onClickListener, boolean hidden,
                                            Delegates.NoParamAction onEnterAction) {
        // Inflated without a parent. The row joins the form only at layout.addView further down,
        // so the row layout must contain the TV_NazwaWlasciwosci label and the
        // ET_WartoscWlasciwosci field.
        View propertyView = inflater.inflate(editableFieldLayout, null);
        propertyView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        ((TextView) propertyView.findViewById(R.id.TV_NazwaWlasciwosci)).setText(label);
        EditText edittext = (EditText) propertyView.findViewById(R.id.ET_WartoscWlasciwosci);
        edittext.setFilters(filters);
        edittext.setSingleLine(singleLine);
        // setRawInputType only tells the keyboard what to offer. Unlike setInputType it does not
        // reapply single-line handling, so the setSingleLine call just above stays in force.
        edittext.setRawInputType(inputType);
        // Focusing the field selects its whole text, so typing replaces the old value instead of
        // appending to it.
        edittext.setSelectAllOnFocus(true);
        layout.addView(propertyView);
        // The BT_Custom image gets the listener only when buttonState is non-zero and a listener
        // is given. In every other case the button is hidden.
        if (buttonState != 0 && onClickListener != null) {
            ((ImageView) propertyView.findViewById(R.id.BT_Custom)).setOnClickListener(onClickListener);
        } else {
            // The lookup is checked for null because a row layout may not include the BT_Custom
            // view.
            if (propertyView.findViewById(R.id.BT_Custom) != null)
                propertyView.findViewById(R.id.BT_Custom).setVisibility(View.GONE);
        }
        if (onEnterAction != null)
            edittext.setOnEditorActionListener((v, actionId, event) -> {
                // Only a key-down of Enter, numpad Enter or D-pad center runs the action and
                // consumes the event. A null event, which soft-keyboard action buttons can send,
                // or a key-up, returns false and keeps the default handling.
                if ((event != null)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
                ) {
                    onEnterAction.Action();
                    return true;
                }
                return false;
            });

        // Returns the value field, not the inflated row. To hide or remove the row later, call the
        // returned view's getParent().
        return edittext;
    }

    /**
     * Returns the empty TV_WartoscWlasciwosci value view, and the caller fills in the date text.
     * addNonEditableFieldCenowka below does the same and also sets the value in bold.
     */
    public static TextView addDateField(LayoutInflater inflater, LinearLayout layout, String label, int noneditableFieldLayout) {
        View propertyView = inflater.inflate(noneditableFieldLayout, null);
        TextView textView = (TextView) propertyView.findViewById(R.id.TV_NazwaWlasciwosci);
        textView.setText(label);
        TextView mTextView = (TextView) propertyView.findViewById(R.id.TV_WartoscWlasciwosci);
        layout.addView(propertyView);
        return mTextView;
    }



    public static TextView addNonEditableFieldCenowka(LayoutInflater inflater, LinearLayout layout, String label, int noneditableFieldLayout) {
        View propertyView = inflater.inflate(noneditableFieldLayout, null);
        TextView textView = (TextView) propertyView.findViewById(R.id.TV_NazwaWlasciwosci);
        textView.setText(label);
        TextView mTextView = (TextView) propertyView.findViewById(R.id.TV_WartoscWlasciwosci);
        mTextView.setTypeface(null,Typeface.BOLD);
        layout.addView(propertyView);
        return mTextView;
    }

    /**
     * Uses the fixed item_autocomplete_text layout. The caller must still attach an adapter for
     * any suggestions to appear.
     */
    public static AutoCompleteTextView addAutoCompleteTextView(LayoutInflater inflater, LinearLayout layout, String label) {
        View propertyView = inflater.inflate(R.layout.item_autocomplete_text, null);
        TextView textView = (TextView) propertyView.findViewById(R.id.TV_NazwaWlasciwosci);
        textView.setText(label);
        AutoCompleteTextView mTextView = (AutoCompleteTextView) propertyView.findViewById(R.id.ET_WartoscWlasciwosci);
        layout.addView(propertyView);
        mTextView.setSelectAllOnFocus(true);
        return mTextView;
    }

    /**
     * The list backs the ArrayAdapter directly, and each spinner row shows its item's toString()
     * inside simple_spinner_item.
     */
    public static Spinner addSpinner(Context context, LayoutInflater inflater, LinearLayout layout, String label, List<?> list) {
        View propertyView = inflater.inflate(R.layout.item_titled_spinner, null);
        TextView textView = (TextView) propertyView.findViewById(R.id.TV_NazwaWlasciwosci);
        textView.setText(label);
        Spinner sTextView = (Spinner) propertyView.findViewById(R.id.SP_WartoscWlasciwosci);
        ArrayAdapter<?> adapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, list);
        sTextView.setAdapter(adapter);
        layout.addView(propertyView);
        return sTextView;
    }

    /**
     * Maps "1" to "4" onto the four AppThemeKow styles. Any other code leaves the current theme
     * unchanged. Android applies the theme only to views inflated afterwards, so call this before
     * the layout is set.
     */
    public static void setTheme(Context context, String styleNumber) {

        switch (styleNumber) {

            case "1":
                context.setTheme(R.style.AppThemeKowBlue);
                break;
            case "2":
                context.setTheme(R.style.AppThemeKowPurple);
                break;
            case "3":
                context.setTheme(R.style.AppThemeKowBlack);
                break;
            case "4":
                context.setTheme(R.style.AppThemeKowGrey);
                break;

        }
    }

    /**
     * Reads the theme declared for this activity in the manifest through ActivityInfo, not a theme
     * set at runtime through setTheme. It returns the matching code, or the empty string when no
     * style matches or the activity lookup throws.
     */
    public static String getTheme(Activity activity) {
        try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            int theme = ai.getThemeResource();
            if (theme == R.style.AppThemeKowBlue) {
                return "1";
            } else if (theme == R.style.AppThemeKowPurple) {
                return "2";
            } else if (theme == R.style.AppThemeKowBlack) {
                return "3";
            } else if (theme == R.style.AppThemeKowGrey) {
                return "4";
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return "";
    }

    /**
     * Reads pixel width and height from the default display's metrics and logs them at debug
     * level, for example "Screen resolution: 1080x1920 px".
     */
    public static void logScreenParameters(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Log.d("", "Screen resolution: " + width + "x" + height + " px");
    }

}
