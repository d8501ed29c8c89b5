/*
 * Asks, in a cancelable dialog with two check boxes, whether to write the target quantity and
 * whether to download positions from the source document, and passes both flags to the listener on
 * OK. The caller can hide either box. The download box starts checked whenever it is shown.
 * Nothing is returned, and pressing Enter acts like tapping OK.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import pl.com.ixvovo.xmag_common.R;

public class DialogDocumentInitializationSettings {
    //Interfejsy
    public interface DialogDocumentSettingsListener {
        void OnGetDocumentSettings(boolean writeTargetQuantity, boolean downloadPositions);
    }

    //konstruktor
    public DialogDocumentInitializationSettings() {
    }

    //Metody
    public void show(Activity activity, DialogDocumentSettingsListener listener, boolean showWriteTargetQuantity, boolean showDownloadPositions) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_document_settings, null);

        CheckBox cbWriteTargetQuantity = view.findViewById(R.id.cbWriteTargetQuantity);
        CheckBox cbDownloadPositions = view.findViewById(R.id.cbDownloadPositionsFromSourceDocument);

        // A hidden box is still read on OK, so its checked state is passed to the listener either
        // way.
        if(!showWriteTargetQuantity) cbWriteTargetQuantity.setVisibility(View.GONE);
        if(!showDownloadPositions){
            cbDownloadPositions.setVisibility(View.GONE);
        }else{
            // Downloading positions is the default whenever that option is offered.
            cbDownloadPositions.setChecked(true);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.OnGetDocumentSettings(cbWriteTargetQuantity.isChecked(), cbDownloadPositions.isChecked()))
                .show();

        // On Enter key-down this clicks OK; other keys return false and are handled as usual.
        alertDialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okButton != null) {
                    return okButton.performClick();
                }
            }
            return false;
        });
    }
}
