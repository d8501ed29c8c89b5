/*
 * Shows a non-cancellable dialog listing per-partner send statuses through StatusArrayAdapter and
 * PartnerStatusViewHolder rows. The constructor stores the activity and data, and show builds and
 * displays the dialog. Its OK button, or Enter, hides the soft keyboard and closes the dialog.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.view.PartnerStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.StatusArrayAdapter;

public class DialogPartnerSendResult {
    private Activity mActivity;
    private List<StatusKontrahenta> mDataList;
    /**
     * The inflated dialog view, whose window token hideSoftKeyboard uses; it is only set once show
     * has run.
     */
    private View mView;

    public DialogPartnerSendResult(Activity a, List<StatusKontrahenta> list) {
        mActivity = a;
        mDataList = list;
    }

    public void show() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_result, null);

        TextView dialogTitle = mView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.partner_send_status);

        StatusArrayAdapter statusArrayAdapter = new StatusArrayAdapter<>(mActivity, mActivity.getLayoutInflater(), R.layout.list_item_status, mDataList, PartnerStatusViewHolder::new);
        ListView lvStatus = mView.findViewById(R.id.LV_Statusy);
        lvStatus.setAdapter(statusArrayAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog1, which) -> hideSoftKeyboard())
                .setView(mView)
                .show();

        // Enter on key-down clicks OK, which hides the keyboard and closes the dialog; every other
        // key event returns false.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (b != null) {
                    return b.performClick();
                }
            }
            return false;
        });
    }

    /**
     * Acts only while the input method manager reports itself active, and uses the dialog view's
     * window token.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
