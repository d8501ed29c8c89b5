/*
 * Base for dialogs built from a barcode and quantity: subclasses return an AlertDialog from Show
 * and share a keyboard-hiding helper that uses the two fields.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

public abstract class AbsDialogExtraUnit {

    protected View mView;
    protected Activity mContext;

    /**
     * mContext and mView must be set by the subclass first, since the keyboard is hidden from
     * mView's window.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public abstract AlertDialog Show(String barcode, double quantity, boolean isAlternativeVolume);
}
