/*
 * Autocomplete field that works as a picker, opening the full suggestion list on click or focus.
 * The threshold stays at Integer.MAX_VALUE so typing does not filter, except after
 * showCompleteDropdown sets it to 1 until the next choice or focus loss. mOriginalText holds the
 * last confirmed text, which focus loss restores when unconfirmed input is not allowed. The
 * primary item-click listener always runs, then any listener set from outside.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Class used for autocomplete text views
 * that pops autocomplete dropdown on click in text view
 */
public class AutoCompletePicker extends AppCompatAutoCompleteTextView {
    /**
     * Last confirmed text, set when focus is gained and when an item is chosen.
     */
    private String mOriginalText;
    private int mInitialInputType;
    private AdapterView.OnItemClickListener mAdditionalOnItemClickListener;
    private boolean mAllowUnconfirmedInput = true, mClearErrorOnTextChange = true;


    /**
     * default listener for item click
     * here user makes definite choice
     */
    private AdapterView.OnItemClickListener mPrimaryOnItemClickListener = (parent, view, position, id) -> {
        // The threshold is set back to the maximum before setText, so setting the chosen text does
        // not start filtering again. The cursor then moves to the end.
        hideKeyboard();
        if (mClearErrorOnTextChange) setError(null);
        setThreshold(Integer.MAX_VALUE);
        String selectedString = getText().toString();
        setText(selectedString);
        mOriginalText = selectedString;
        setSelection(length());
        if (mAdditionalOnItemClickListener != null)
            mAdditionalOnItemClickListener.onItemClick(parent, view, position, id);
    };

    public void hideKeyboard() {
        ((android.view.inputmethod.InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initialize() {
        // Saved here so setEnableAutocompletingMode(true) can restore the type after TYPE_NULL.
        setThreshold(Integer.MAX_VALUE);
        mInitialInputType = getInputType();
        setOnClickListener(v -> showCompleteDropdown());
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mOriginalText = getText().toString();
                // Gaining focus opens the dropdown as a click would.
                callOnClick();
            } else {
                setThreshold(Integer.MAX_VALUE);
                hideKeyboard();
                // When unconfirmed input is not allowed, typed text that was never chosen from the
                // list is replaced by mOriginalText.
                if (!mAllowUnconfirmedInput)
                    setText(mOriginalText);
                else
                    setText(getText());
            }
        });
        setOnItemClickListener(mPrimaryOnItemClickListener);
        setOnDismissListener(() -> {
            // Keeps the keyboard open while the field still has focus.
            if (!isFocused()) hideKeyboard();
        });
    }

    public AutoCompletePicker(Context context) {
        super(context);
        initialize();
    }

    public AutoCompletePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoCompletePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Sets text input mode
     *
     * @param b new choosing mode
     */
    public void setEnableAutocompletingMode(boolean b) {
        // Disabled mode makes the field unfocusable and blocks typing with TYPE_NULL, but a click
        // still opens the dropdown, so the field acts as a pure pick list.
        setFocusable(b);
        if (!b) {
            clearFocus();
            setInputType(InputType.TYPE_NULL);
        } else {
            setInputType(mInitialInputType);
        }
    }

    /**
     * Defines additional listener, called after the primary one
     *
     * @param l additional item click listener
     */
    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        // Stores any other listener as the additional one and always installs the primary
        // listener, so the primary logic runs first on every item click.
        if (l != mPrimaryOnItemClickListener)
            mAdditionalOnItemClickListener = l;
        super.setOnItemClickListener(mPrimaryOnItemClickListener);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mClearErrorOnTextChange) setError(null);
    }

    /**
     * shows dropdown with no selection
     */
    private void showCompleteDropdown() {
        setThreshold(Integer.MAX_VALUE);
        clearComposingText();
        clearListSelection();
        // Setting the same adapter again makes the dropdown show all items rather than the last
        // filtered subset.
        setAdapter((ListAdapter & Filterable) getAdapter());
        showDropDown();
        if (isFocusable()) requestFocus();
        // From here, one typed character filters the open list. The item-click and focus-loss
        // handlers turn this back off.
        setThreshold(1);
    }
}
