/*
 * Static helper that shows a message dialog with a single OK button and returns it. The
 * resource-id overload resolves both strings and delegates to the String overload. The Enter key
 * clicks OK, as in the login dialogs.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.xmag_common.R;

/**
 * Dialog with Ok button only
 */
public class DialogOk {
    /**
     * Only the static show methods are used.
     */
    private DialogOk() {
        // Do not allow creating instance
    }

    public static Dialog show(Context ctx, int titleRes, int messageRes, DialogInterface.OnClickListener positiveClickListener) {
        return show(ctx, ctx.getString(titleRes), ctx.getString(messageRes), positiveClickListener);
    }

    public static Dialog show(Context ctx, String title, String message, DialogInterface.OnClickListener positiveClickListener) {
        // Not cancelable, so Back or an outside touch does not close it; only OK dismisses it and
        // calls positiveClickListener. Builder.show() both creates and shows the dialog, so
        // getButton below can find the button.
        AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, positiveClickListener).show();

        // Enter key-down clicks OK and consumes the event; other keys return false.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            // Enter key triggers the positive button
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (posButton != null) {
                    return posButton.performClick();
                }
            }
            return false;
        });
        return dialog;
    }
}
