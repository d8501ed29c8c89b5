/*
 * Shows the outcome of sending documents as a list in a dialog that cannot be cancelled. Each
 * document is drawn by a StatusArrayAdapter using view holders from the supplied factory. The
 * caller's click listener runs when OK is pressed, and pressing Enter does the same.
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
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.view.AbstractListPreference;
import pl.com.ixvovo.xmag_common.view.StatusArrayAdapter;

public class DialogDocumentSendResult {

	public DialogDocumentSendResult() {
		
	}
	
	public void show(Activity activity, List<? extends AbsDocument> items, DialogInterface.OnClickListener onClickListener, Delegates.Supplier<AbstractListPreference.ViewHolder> viewHolderFactory) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_send_result, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.dialog_title);
		tvTitle.setText(R.string.document_send_status);

		// The adapter gets the caller's items and view-holder factory and uses the
		// list_item_status layout for each row.
		StatusArrayAdapter<?> adapter = new StatusArrayAdapter<>(activity, activity.getLayoutInflater(), R.layout.list_item_status, items, viewHolderFactory);

		ListView lvStatus = (ListView)view.findViewById(R.id.LV_Statusy);
		lvStatus.setAdapter(adapter);

		// Back and outside taps do not close the dialog, so OK is the only way out and the
		// caller's listener always runs.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, onClickListener)
				.setView(view).show();

		// On Enter key-down this clicks OK; every other key returns false.
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okButton != null) {
                    return okButton.performClick();
                }
            }
            return false;
        });
			
	}
	
	/**
	 * Hides the soft keyboard for the window of the given view, but only while the input method is
	 * active.
	 */
	protected void hideSoftKeyboard(View view, Activity activity) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	

}
