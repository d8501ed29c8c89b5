/*
 * Gives list fragments the same helpers as BaseFragment: toast and OK-dialog messages that first
 * cancel a showing progress dialog, and one reusable indeterminate progress dialog in
 * mProgressDialog. Unlike BaseFragment, the class does not implement MessageDisplay.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.app.ListFragment;
import android.content.DialogInterface;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class BaseListFragment extends ListFragment {

	protected MaterialDialog mProgressDialog;

	public void showMessage(String message) {
		cancelProgressDialog();
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int messageId) {
		cancelProgressDialog();
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(String title, String message, DialogInterface.OnClickListener listener) {
		cancelProgressDialog();
		DialogOk.show(getActivity(), title, message, listener);
	}

	public void showMessage(int titleId, int messageId, DialogInterface.OnClickListener listener) {
		cancelProgressDialog();
		DialogOk.show(getActivity(), titleId, messageId, listener);
	}

	public void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

	/**
	 * A progress dialog that is already showing gets the new title and text; otherwise a new one
	 * is built and shown.
	 */
	public void showProgressDialog(String title, String text) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setTitle(title);
			mProgressDialog.setContent(text);
			mProgressDialog.setCancelable(false);
		} else {
			mProgressDialog = new MaterialDialog.Builder(getActivity())
					.title(title)
					.content(text)
					.progress(true, 0)
					.cancelable(false)
					.show();
		}
	}
}
