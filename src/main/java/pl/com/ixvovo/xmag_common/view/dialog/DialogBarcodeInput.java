/*
 * Dialog for typing a barcode by hand and passing it to the BarcodeScannerListener's
 * onReceiveBarcode. Show builds the dialog, forces the keyboard visible, then replaces the OK
 * button's click handler so empty input keeps the dialog open. isDialogOpen is set after showing
 * and cleared on cancel, on the Cancel button and on a successful OK.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;

public class DialogBarcodeInput {

    private Activity mContext;
    private View mView;
    /**
     * Set true once Show displays the dialog; reset by the cancel listener, the Cancel button and
     * a successful OK.
     */
    private boolean isDialogOpen;
    private BarcodeScannerListener mListener;

    public DialogBarcodeInput(Activity context, BarcodeScannerListener listener) {
        mContext = context;
        mListener = listener;
    }

    public AlertDialog Show( ) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_text_filter, null);

        ((TextView) mView.findViewById(R.id.tv_title)).setText(R.string.barcode_searching);

        final EditText text = mView.findViewById(R.id.et_phrase);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // OK gets no listener here; its real handler is attached after show, because the default
        // handler would close the dialog even on empty input.
        builder.setView(mView)
                .setCancelable(true)
                .setOnCancelListener(dialogInterface -> isDialogOpen = false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    isDialogOpen = false;
                    hideSoftKeyboard();
                    // cancel() also fires the cancel listener, which clears the flag again.
                    dialogInterface.cancel();
                });

        AlertDialog ac = builder.create();
        // The window exists after create(), so the soft input mode is set before show and the
        // keyboard is visible when the dialog opens.
        ac.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ac.show();
        isDialogOpen = true;

        // Enter on key-down presses OK, which runs the checking handler below.
        ac.setOnKeyListener((d, keyCode, event) -> {
            if( keyCode == KeyEvent.KEYCODE_ENTER) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    Button positive =  ac.getButton(Dialog.BUTTON_POSITIVE);
                    if (positive != null) return positive.performClick();
                }
            }

            return false;
        });

        // getButton only returns the button after show, so this must follow ac.show(); a listener
        // set directly on the button replaces the automatic dismiss.
        ac.getButton(Dialog.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    try {
                        String bc = text.getText().toString();
                        // Empty input shows a toast and leaves the dialog open for another try.
                        if(bc.isEmpty()) {
                            Toast.makeText(mContext, R.string.err_empty_extra_code, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The flag is cleared and the dialog closed before the listener receives
                        // the barcode.
                        isDialogOpen = false;
                        hideSoftKeyboard();
                        ac.dismiss();

                        mListener.onReceiveBarcode(bc);

                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
                    }
                });

        return ac;
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if( imm.isActive() ) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the flag kept by Show and its cancel, Cancel and OK handlers.
     */
    public boolean isDialogOpen() {
        return isDialogOpen;
    }
}
