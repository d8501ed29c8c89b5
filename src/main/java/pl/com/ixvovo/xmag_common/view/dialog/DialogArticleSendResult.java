/*
 * Shows a read-only list of StatusTowaru results in a dialog that only its OK button, or Enter,
 * can close. show inflates the layout, binds the list through a StatusArrayAdapter that builds
 * ArticleStatusViewHolder rows, and keeps the view in mView for hideSoftKeyboard.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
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
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.view.ArticleStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.StatusArrayAdapter;

public class DialogArticleSendResult {

    /**
     * Supplied once in the constructor and shown unchanged on every show call.
     */
    private List<StatusTowaru> mDataList = null;
    private Activity mActivity;
    private View mView;

    public DialogArticleSendResult(Activity activity, List<StatusTowaru> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mView = inflater.inflate( R.layout.dialog_send_result, null );
        ((TextView)mView.findViewById(R.id.dialog_title)).setText(R.string.article_send_status);

        StatusArrayAdapter<StatusTowaru> adapter =
                new StatusArrayAdapter<>(mActivity,
                        mActivity.getLayoutInflater(),
                        R.layout.list_item_status,
                        mDataList,
                        ArticleStatusViewHolder::new);

        final ListView lv = mView.findViewById(R.id.LV_Statusy);
        lv.setAdapter(adapter);

        // Not cancelable, so back and outside taps do nothing; OK is the only button, and it hides
        // the keyboard before the dialog closes itself.
        final AlertDialog dialog =  new AlertDialog.Builder(mActivity)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                        hideSoftKeyboard();
                                    })
                                    .setView(mView)
                                    .show();

        // Enter on key-down clicks OK and so closes the dialog; other keys return false and keep
        // their default handling.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if( keyCode == KeyEvent.KEYCODE_ENTER) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    Button positive =  dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (positive != null) return positive.performClick();
                }
            }
            return false;
        });

    }

    /**
     * Uses mView, so it only works after show has run.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if(imm.isActive())
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
