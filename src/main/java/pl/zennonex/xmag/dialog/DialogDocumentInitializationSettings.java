/*
 * Asks for one yes/no setting before a document starts and reports it to the listener when OK is
 * pressed. Cancel, back or an outside touch close it without a callback. show takes the context
 * and listener on each call, so the instance holds no state.
 */
package pl.zennonex.xmag.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import pl.zennonex.xmag.R;

public class DialogDocumentInitializationSettings
{
    public interface DialogDocumentSettingsListener
    {
        void OnGetDocumentSettings(boolean isWriteTargetQuantity);
    }

    public void show(final Context context, final DialogDocumentSettingsListener listener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_document_settings, null);

        // The checkbox is read only when OK is pressed, so the listener gets its state at that
        // moment.
        final CheckBox cbWriteTargetQuantity = (CheckBox)view.findViewById(R.id.cbWriteTargetQuantity);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    listener.OnGetDocumentSettings(cbWriteTargetQuantity.isChecked());
                }).show();

        // Enter on key-down presses OK and delivers the checkbox state as a tap would.
        dialog.setOnKeyListener((dialog2, keyCode, event) -> {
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
    }
}
