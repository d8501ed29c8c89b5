/*
 * Shows a non-cancelable title-and-message dialog with two caller-labeled buttons that both report
 * to one listener.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogYesNo {
    private DialogInterface.OnClickListener mListener;
    private Context mContext;

    public DialogYesNo(Context context, DialogInterface.OnClickListener listener) {
        mListener = listener;
        mContext = context;
    }

    /**
     * The listener tells the answers apart by which: BUTTON_POSITIVE for strYes and
     * BUTTON_NEGATIVE for strNo. The dialog is returned already shown.
     */
    public AlertDialog Show(String title, String message, String strYes, String strNo) {
        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(strYes, mListener)
                .setNegativeButton(strNo, mListener)
                .show();
    }
}
