/*
 * Builds form rows: each row helper inflates a row layout, sets its title, configures the value
 * view and appends the row to a given LinearLayout. It then returns the value view for the caller
 * to read or fill. The class also makes hidden, disabled placeholder views, applies the theme
 * chosen in preferences, wires the toolbar as action bar and finds the fragment in the main
 * container. The row helpers rely on row layouts carrying the id TV_NazwaWlasciwosci for the title
 * plus an ET_, TV_ or SP_WartoscWlasciwosci id for the value.
 */
package pl.zennonex.xmag.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class ViewUtil {

    /**
     * Get one edittext view that we can use as a dummy when we don't want to add anything
     */
    public static EditText getDummyEditText(Context context) {
        // The view is GONE and disabled, so it takes no space and accepts no input, yet callers
        // still get a non-null view to hold.
        EditText et = new EditText(context);
        et.setVisibility(View.GONE);
        et.setEnabled(false);
        return et;
    }

    /**
     * Get textview we can use as a dummy
     */
    public static TextView getDummyTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setVisibility(View.GONE);
        tv.setEnabled(false);
        return tv;
    }

    /**
     * Get autocomplete textview we can use as a dummy
     */
    public static AutoCompleteTextView getDummyAutoCompleteTextView(Context context) {
        AutoCompleteTextView et = new AutoCompleteTextView(context);
        et.setVisibility(View.GONE);
        et.setEnabled(false);
        return et;
    }

    /**
     * Get spinner view that we can use as a dummy
     */
    public static Spinner getDummySpinner(Context context) {
        Spinner sp = new Spinner(context);
        sp.setVisibility(View.GONE);
        sp.setEnabled(false);
        return sp;
    }

    public static EditText addEditableField(LayoutInflater mInflater, LinearLayout llMain, String titleName, InputFilter[] filters, boolean isSingleLine, int inputType, int itemLayout) {
        // Inflating with a null parent drops the layout_ attributes of the row's root, so addView
        // gives it the LinearLayout's default parameters.
        View view = mInflater.inflate(itemLayout, null);
        ((TextView) view.findViewById(R.id.TV_NazwaWlasciwosci)).setText(titleName);
        EditText editText = (EditText) view.findViewById(R.id.ET_WartoscWlasciwosci);
        editText.setFilters(filters);
        editText.setSingleLine(isSingleLine);
        // setRawInputType sets the keyboard type without changing the text transformation that
        // setInputType would apply.
        editText.setRawInputType(inputType);
        editText.setSelectAllOnFocus(true);
        llMain.addView(view);
        return editText;
    }

    public static EditText addNonEditableField(LayoutInflater mInflater, LinearLayout llMain, String titleName, InputFilter[] filters, boolean isSingleLine, int inputType, int itemLayout) {
        EditText editText = addEditableField(mInflater, llMain, titleName, filters, isSingleLine, inputType, itemLayout);
        // Built through addEditableField and then disabled, so it keeps the same filters and
        // layout but cannot be edited.
        editText.setEnabled(false);
        return editText;
    }

    public static TextView addDateField(LayoutInflater mInflater, LinearLayout llMain, String titleName, int itemLayout) {
        View view = mInflater.inflate(itemLayout, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.TV_NazwaWlasciwosci);
        tvTitle.setText(titleName);
        // Only the value TextView is returned and no listener is attached, so picking and showing
        // a date is left to the caller.
        TextView editText = (TextView) view.findViewById(R.id.TV_WartoscWlasciwosci);
        llMain.addView(view);
        return editText;
    }

    public static TextView addNonEditableFieldCenowka(LayoutInflater mInflater, LinearLayout llMain, String text, int itemLayout) {
        View view = mInflater.inflate(itemLayout, null);
        TextView titlePriceLabel = (TextView) view.findViewById(R.id.TV_NazwaWlasciwosci);
        titlePriceLabel.setText(text);
        TextView textView = (TextView) view.findViewById(R.id.TV_WartoscWlasciwosci);
        // The value text is made bold; a null typeface keeps the default font family.
        textView.setTypeface(null, Typeface.BOLD);
        llMain.addView(view);
        return textView;
    }

    public static AutoCompleteTextView addAutoCompleteTextView(LayoutInflater mInflater,
                                                               LinearLayout llMain,
                                                               String titleName) {
        // Always uses item_autocomplete_text, and no adapter is set here, so suggestions must be
        // supplied by the caller.
        View view = mInflater.inflate(R.layout.item_autocomplete_text, null);
        ((TextView) view.findViewById(R.id.TV_NazwaWlasciwosci)).setText(titleName);
        AutoCompleteTextView editText = (AutoCompleteTextView) view.findViewById(R.id.ET_WartoscWlasciwosci);
        llMain.addView(view);
        editText.setSelectAllOnFocus(true);
        return editText;
    }

    public static Spinner addSpinner(Context context, LayoutInflater mInflater, LinearLayout llMain, String titleName, List<?> list) {
        View view = mInflater.inflate(R.layout.item_titled_spinner, null);
        ((TextView) view.findViewById(R.id.TV_NazwaWlasciwosci)).setText(titleName);
        Spinner spinner = (Spinner) view.findViewById(R.id.SP_WartoscWlasciwosci);
        // ArrayAdapter shows each list item through its toString(), and the adapter is backed by
        // the given list.
        ArrayAdapter<?> adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(adapter);
        llMain.addView(view);
        return spinner;
    }

    public static void setupToolbar(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Screens without a view carrying the toolbar id are left unchanged.
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public static void setTheme(Context context) {
        // Preference values "1" to "4" pick a style, and "1" is the default when the preference is
        // unset; any other value leaves the current theme. As with any Android theme, this must
        // run before the content view is inflated to take effect.
        String mTheme = SettingsProvider.getString(context, "pref_theme", "1");
        if (mTheme.equals("1")) {
            context.setTheme(R.style.AppThemeKowBlue);
        } else if (mTheme.equals("2")) {
            context.setTheme(R.style.AppThemeKowPurple);
        } else if (mTheme.equals("3")) {
            context.setTheme(R.style.AppThemeKowBlack);
        } else if (mTheme.equals("4")) {
            context.setTheme(R.style.AppThemeKowGrey);
        }
    }

    public static void logScreenParameters(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager w = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        d.getMetrics(metrics);
        // Logged with an empty tag.
        Log.d("", "Screen resolution: " + metrics.widthPixels + "x" + metrics.heightPixels + " px");
    }

    public static Fragment getCurrentFragment(Activity activity) {
        // Uses the framework FragmentManager, not the support one, and returns null when nothing
        // is in fragment_container.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

}
