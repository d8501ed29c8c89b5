/*
 * Asks the user for a numeric quantity and hands the parsed value, with the caller's dodaj flag
 * unchanged, to a DialogQuantityListener. Show builds the view and stores the text field and root
 * view in fields. addValue, behind the plus and minus buttons, and hideSoftKeyboard read those
 * fields, so both rely on Show having run. Back and outside touches cannot cancel the dialog; OK
 * parses the text and Cancel only hides the keyboard.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.util.ConversionUtils;

public class DialogQuantity {

    public interface DialogQuantityListener {
        public void onGetQuantity(double ilosc, boolean dodaj);
    }

    private Context mContext;
    private DialogQuantityListener mListener;
    private EditText mUserInput;
    private TextView mTvArticleNameValue;
    private View mView;

    public DialogQuantity(Context context, DialogQuantityListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Adds the step to the field's current number and writes the sum back, or clears the field
     * when the sum is zero or below. For example, "2.5" with -1 gives 1.5, "1" with -1 gives an
     * empty field, and an empty field with +1 gives 1. Text that does not parse leaves the field
     * as it was and shows a format toast.
     */
    private void addValue(double value) {
        String text = mUserInput.getText().toString();
        try {
            if (!text.isEmpty())
                value += Double.parseDouble(text);

            mUserInput.setText(value > 0 ?
                    ConversionUtils.quantityToString(value) :
                    "");
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public AlertDialog Show(String title, double ilosc, InputFilter[] filters, boolean dodaj, String bodyText) {

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_quantity, null);

        mUserInput = (EditText) mView.findViewById(R.id.ET_DialogPhrase);
        // A quantity of exactly 0.0 starts as an empty field rather than a zero.
        mUserInput.setText((ilosc == 0.0) ? "" : ConversionUtils.quantityToString(ilosc));
        mUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (filters != null) {
            mUserInput.setFilters(filters);
        }

        mView.findViewById(R.id.bt_increment_quantity).setOnClickListener(v -> addValue(1.0));
        mView.findViewById(R.id.bt_decrement_quantity).setOnClickListener(v -> addValue(-1.0));

        TextView tv = (TextView) mView.findViewById(R.id.TV_DialogTitle);
        tv.setText(title);

        mTvArticleNameValue = (TextView) mView.findViewById(R.id.tv_body_text);

        if (Utilities.isValueNullOrEmpty(bodyText)) {
             mTvArticleNameValue.setVisibility(View.GONE);
        } else {
             mTvArticleNameValue.setVisibility(View.VISIBLE);
             mTvArticleNameValue.setText(bodyText);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(false)
                .setView(mView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    hideSoftKeyboard();
                    String text = mUserInput.getText().toString();
                    if (!text.isEmpty()) {
                        try {
                            double n = Double.parseDouble(text);
                            mListener.onGetQuantity(n, dodaj);
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    else
                        Toast.makeText(mContext, R.string.err_empty_quantity, Toast.LENGTH_SHORT)
                                .show();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    hideSoftKeyboard();
                    dialog.cancel();
                });

        final AlertDialog altDialog = alertDialogBuilder.create();
        // Set on the created window before show, so the soft keyboard opens together with the
        // dialog.
        altDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        altDialog.show();
        // Enter on key-down presses OK so that a hardware Enter confirms the quantity. The
        // ACTION_DOWN check keeps the key-up event from pressing it a second time.
        altDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okBtn = altDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okBtn != null) {
                    return okBtn.performClick();
                }
            }
            return false;
        });

        return altDialog;
    }

    /**
     * Hides the keyboard for the dialog's window only when the input method manager reports it
     * active; mView must already be set by Show.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
