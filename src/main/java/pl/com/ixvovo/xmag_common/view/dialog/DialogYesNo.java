/*
 * Shows a non-cancellable two-button question dialog whose buttons share one listener given at
 * construction.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogYesNo {

	private DialogInterface.OnClickListener mListener;
	private Activity mContext;

	public DialogYesNo(Activity context, DialogInterface.OnClickListener listener) {
		mListener = listener;
		mContext = context;
	}

	/**
	 * Both buttons call mListener, so the caller must branch on which; the returned dialog is
	 * already showing.
	 */
	public AlertDialog Show(String title, String message, String btnYes, String btnNo) {
		return new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(btnYes, mListener)
				.setNegativeButton(btnNo, mListener)
				.show();
	}
}
