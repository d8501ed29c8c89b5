/*
 * Shows a read-only list of per-article send statuses. show inflates the shared send-result
 * layout, sets the article title and binds the list given to the constructor through
 * StatusArrayAdapter. The only way out is OK, which hides the keyboard, and Enter on key-down
 * presses OK too.
 */
package pl.zennonex.xmag.dialog;

import android.app.Activity;
import android.content.Context;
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
import pl.zennonex.xmag.dataobject.StatusTowaru;
import pl.zennonex.xmag.viewholder.ArticleStatusViewHolder;

public class DialogArticleSendResult
{
    private Activity mActivity;
    private View mView;
    /**
     * Statuses to display, kept exactly as passed to the constructor.
     */
    private List<StatusTowaru> mDataList;

    public DialogArticleSendResult(Activity activity, List<StatusTowaru> dataList)
    {
        this.mActivity = activity;
        this.mDataList = dataList;
    }

    public void show()
    {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_result, null);

        TextView dialogTitle = mView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.article_send_status);

        // The factory lambda returns a new ArticleStatusViewHolder on every call; the adapter
        // decides when to call it.
        StatusArrayAdapter<StatusTowaru> statusAdapter = new StatusArrayAdapter<>(mActivity, R.layout.list_item_status, mDataList,
                () -> new ArticleStatusViewHolder());

        ListView listViewStatusList = (ListView) mView.findViewById(R.id.LV_Statusy);
        listViewStatusList.setAdapter(statusAdapter);

        // Not cancelable, so back and outside touches keep the list on screen until OK is pressed.
        final AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog1, which) -> hideSoftKeyboard())
                .setView(mView)
                .show();

        // Enter on key-down presses OK; key-up is ignored, so one press closes the dialog once.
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

    /**
     * Must run after show, which sets mView; HIDE_NOT_ALWAYS keeps a keyboard the user opened
     * explicitly.
     */
    protected void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
