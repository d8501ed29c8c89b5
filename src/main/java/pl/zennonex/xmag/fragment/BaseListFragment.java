/*
 * ListFragment counterpart of BaseFragment with the same spinner handling: each showMessage
 * variant closes the shared spinner before showing a toast or an OK dialog. Unlike BaseFragment,
 * it has no toast overload that takes a resource id.
 */
package pl.zennonex.xmag.fragment;

import android.app.ListFragment;
import android.content.DialogInterface;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.dialog.DialogOk;

@SuppressWarnings("ConstantConditions")
public class BaseListFragment extends ListFragment {

    protected MaterialDialog mProgressDialog;

    public void showMessage(String message) {
        cancelProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String title, String message, DialogInterface.OnClickListener okClickListener) {
        cancelProgressDialog();
        DialogOk.show(getActivity(), title, message, okClickListener);
    }

    /**
     * Safe to call when no spinner exists or it is already closed.
     */
    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }

    /**
     * Updates a visible spinner in place instead of opening a second one, and keeps it
     * non-cancelable either way.
     */
    public void showProgressDialog(String title, String content) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setTitle(title);
            mProgressDialog.setContent(content);
            mProgressDialog.setCancelable(false);
        }
        else
            mProgressDialog = new MaterialDialog.Builder(getActivity()).title(title).content(content).progress(true, 0).cancelable(false).show();
    }
}
