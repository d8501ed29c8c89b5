/*
 * Shows the send status of each document in a list and runs the caller's okClick when OK is
 * pressed. show inflates the shared send-result layout, sets the document title and binds the list
 * with StatusArrayAdapter. Each holder is a new DocumentStatusViewHolder made by the factory
 * lambda. All state lives in show's local variables, and hideSoftKeyboard takes the view and
 * activity as arguments instead of reading fields.
 */
package pl.zennonex.xmag.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.StatusArrayAdapter;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.viewholder.DocumentStatusViewHolder;

public class DialogDocumentSendResult
{
    public void show(Activity activity, List<Dokument> documentList, DialogInterface.OnClickListener okClick)
    {
        View sendResultView = LayoutInflater.from(activity).inflate(R.layout.dialog_send_result, null);

        TextView dialogTitle = (TextView) sendResultView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.document_send_status);

        StatusArrayAdapter<Dokument> statusAdapter = new StatusArrayAdapter<>(activity, R.layout.list_item_status, documentList,
                () -> new DocumentStatusViewHolder());

        ListView listViewStatusList = (ListView) sendResultView.findViewById(R.id.LV_Statusy);
        listViewStatusList.setAdapter(statusAdapter);

        // Not cancelable: back and outside touches are ignored, so OK and its okClick are the only
        // way the dialog closes.
        final AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, okClick)
                .setView(sendResultView)
                .show();

        // Enter on key-down calls performClick on OK, which runs okClick as a tap does.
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
    }

    /**
     * The view passed in supplies the window token of the window whose keyboard is hidden.
     */
    protected void hideSoftKeyboard(View view, Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
