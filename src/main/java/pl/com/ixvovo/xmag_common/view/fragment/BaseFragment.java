/*
 * Gives fragments toast and alert messages plus one indeterminate, non-cancellable progress dialog
 * kept in mProgressDialog. Each showMessage cancels a showing progress dialog first, so the
 * spinner does not stay up next to the message. showProgressDialog updates a dialog that is
 * already showing instead of stacking a second one.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;

public class BaseFragment extends Fragment implements MessageDisplay {

	protected MaterialDialog mProgressDialog;

	@Override
	public void showMessage(String message) {
		cancelProgressDialog();
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMessage(int messageId) {
		cancelProgressDialog();
		Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMessage(String title, String message, DialogInterface.OnClickListener listener) {
		cancelProgressDialog();
		DialogOk.show(getActivity(), title, message, listener);
	}

	@Override
	public void showMessage(int titleId, int messageId, DialogInterface.OnClickListener listener) {
		cancelProgressDialog();
		DialogOk.show(getActivity(), titleId, messageId, listener);
	}

	@Override
	public void cancelProgressDialog() {
		// A dialog that is no longer showing is left as it is and gets replaced on the next
		// showProgressDialog.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

	@Override
	public void showProgressDialog(String title, String text) {
		// The title and text are updated in place, so repeated calls during one operation keep a
		// single dialog.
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

	protected boolean hasPermission(String permission) {
		return ActivityCompat.checkSelfPermission(getActivity(), permission) // check if already granted
				== PackageManager.PERMISSION_GRANTED; // and if not - return false
	}

	/**
	 * A null string, an empty string or one of spaces only, such as "   ", all count as empty.
	 */
	protected boolean isTextFieldEmptyForSubiekt(String s) {
		return s == null || s.trim().isEmpty();
	}
}
