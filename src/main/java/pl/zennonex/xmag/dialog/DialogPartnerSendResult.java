/*
 * Shows a read-only list of partner send statuses in a dialog that can only be closed through its
 * OK button. The constructor stores the activity and the list; show inflates the layout, binds the
 * list through a StatusArrayAdapter, and keeps the inflated view in mView so that hideSoftKeyboard
 * can take its window token when OK is pressed.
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
import pl.zennonex.xmag.dataobject.StatusKontrahenta;
import pl.zennonex.xmag.viewholder.PartnerStatusViewHolder;

public class DialogPartnerSendResult {

    private Activity mActivity;
    private List<StatusKontrahenta> mDataList;
    /**
     * Set by show; hideSoftKeyboard reads its window token, so hideSoftKeyboard must not run
     * before show.
     */
    private View mView;

    public DialogPartnerSendResult(Activity activity, List<StatusKontrahenta> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    public void show() {

        mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_result, null);

        TextView titleTV = (TextView) mView.findViewById(R.id.dialog_title);
        titleTV.setText(R.string.partner_send_status);

        // The last argument is a factory that returns a new PartnerStatusViewHolder on each call.
        StatusArrayAdapter adapter = new StatusArrayAdapter(mActivity,
                R.layout.list_item_status, mDataList,
                () -> new PartnerStatusViewHolder() );

        ListView lv = (ListView) mView.findViewById(R.id.LV_Statusy);
        lv.setAdapter(adapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> hideSoftKeyboard())
                .setView(mView);

        AlertDialog altDialog = alertDialogBuilder.show();
        // Registered after show, so getButton returns the OK button. Enter on key-down presses it
        // and returns the click result as the consumed flag, while key-up and other keys fall
        // through as unhandled.
        altDialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okBtn = altDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okBtn != null) {
                    return okBtn.performClick();
                }
            }
            return false;
        });
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
