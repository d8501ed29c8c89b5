/*
 * Lets the user type a barcode by hand and hands it to the scanner listener, as a scanned code
 * would be. Show creates the dialog with the keyboard forced visible, then replaces the OK
 * button's click handler after showing, so an empty entry gives a toast instead of closing the
 * dialog. isDialogOpen turns true when the dialog is shown and false on cancel or on accepted
 * input, letting callers ask whether the dialog is up.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.scanner.BarcodeScannerListener;

public class DialogBarcodeInput
{
    private Context mContext;
    private BarcodeScannerListener mListener;
    /**
     * Set true in Show and cleared by cancel and by accepted input.
     */
    private boolean isDialogOpen;
    private View mView;

    public DialogBarcodeInput(Context context, BarcodeScannerListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public AlertDialog Show()
    {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_text_filter, null);
        ((TextView) mView.findViewById(R.id.tv_title)).setText(R.string.barcode_searching);
        final EditText extraCode = (EditText) mView.findViewById(R.id.et_phrase);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // OK is given a null listener here so the real handler can be attached to the button after
        // show; a builder listener would close the dialog on every click, even with an empty
        // field.
        builder.setView(mView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    isDialogOpen = false;
                    hideSoftKeyboard();
                    dialog.cancel();
                });

        // create instead of show, so the window's soft-input mode is set before the dialog
        // appears.
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        isDialogOpen = true;

        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null){
                    return b.performClick();
                }else{
                    return false;
                }
            }else{
                return false;
            }
        });

        // The positive button exists only once the dialog is shown, which is why this lookup comes
        // after dialog.show().
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(
                view -> {
                    try
                    {
                        String extra = extraCode.getText().toString();

                        // A blank field shows a toast and leaves the dialog open, with the flag
                        // still true.
                        if (extra.isEmpty())
                        {
                            Toast.makeText(mContext, R.string.err_empty_extra_code, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The flag is cleared, the keyboard hidden and the dialog dismissed
                            // before the listener runs, so the listener already sees the dialog as
                            // closed.
                            isDialogOpen = false;
                            hideSoftKeyboard();
                            dialog.dismiss();
                            mListener.onReceiveBarcode(new BarcodeInfo(extra, mContext));
                        }
                    }
                    catch (NumberFormatException exception)
                    {
                        Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
                    }
                });

        return dialog;
    }

    protected void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isDialogOpen()
    {
        return isDialogOpen;
    }
}
