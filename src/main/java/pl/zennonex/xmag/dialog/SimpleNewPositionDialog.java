/*
 * Asks for the quantity of a new position for a given Towar and passes that Towar with the parsed
 * quantity to a DialogNewPositionListener. Show fills the fixed-title quantity layout and stores
 * the text field and root view. addValue, run by the plus and minus buttons, and hideSoftKeyboard
 * read those fields, so both depend on Show having run first. Back or an outside touch cancels the
 * dialog with no callback.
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
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.util.ConversionUtils;

public class SimpleNewPositionDialog {

    public interface DialogNewPositionListener {
        void onAddNewPosition(Towar towar, double ilosc);
    }

    private Context mContext;
    private DialogNewPositionListener mListener;
    private EditText mUserInput;
    private View mView;

    public SimpleNewPositionDialog(Context context, DialogNewPositionListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Adds the step to the parsed field value and writes the sum back, or empties the field if the
     * sum is zero or negative. For example, "0.5" with +1 gives 1.5, and "0.5" with -1 gives an
     * empty field. Unparseable text stays in place and a format toast appears.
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

    public AlertDialog Show(Towar towar, double ilosc, InputFilter[] filters) {

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_quantity, null);

        mUserInput = (EditText) mView.findViewById(R.id.ET_DialogPhrase);
        // A starting quantity of exactly 0.0 leaves the field empty instead of showing a zero.
        mUserInput.setText((ilosc == 0.0) ? "" : ConversionUtils.quantityToString(ilosc));
        mUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (filters != null) {
            mUserInput.setFilters(filters);
        }

        mView.findViewById(R.id.bt_increment_quantity).setOnClickListener(v -> addValue(1));
        mView.findViewById(R.id.bt_decrement_quantity).setOnClickListener(v -> addValue(-1));

        TextView tv = (TextView) mView.findViewById(R.id.TV_DialogTitle);
        tv.setText(mContext.getString(R.string.new_position_creating));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(true)
                .setView(mView)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    hideSoftKeyboard();
                    String text = mUserInput.getText().toString();
                    if (!text.isEmpty()) {
                        try {
                            double n = Double.parseDouble(text);
                            mListener.onAddNewPosition(towar, n);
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
        // Must be set after create and before show, so the keyboard is open when the dialog
        // appears.
        altDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        altDialog.show();
        // Enter on key-down presses OK, and the click result tells the dialog whether the key was
        // consumed.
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
     * Requires mView from Show; the keyboard is hidden only while the input method manager is
     * active.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
