/*
 * Base for plain fragments that gives them toast and dialog messages plus one reusable,
 * non-cancelable spinner dialog. Every message method closes that spinner first, so a progress
 * indicator doesn't stay on screen over the result it was waiting for.
 */
package pl.zennonex.xmag.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.dialog.DialogOk;

public class BaseFragment extends Fragment {

    protected MaterialDialog mProgressDialog;

    public void showMessage(String message) {
        cancelProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resourceId) {
        cancelProgressDialog();
        Toast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String title, String message, DialogInterface.OnClickListener okClickListener) {
        cancelProgressDialog();
        DialogOk.show(getActivity(), title, message, okClickListener);
    }

    /**
     * Does nothing if no spinner was ever created or it is already closed, so it can be called
     * before any showProgressDialog.
     */
    public void cancelProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }

    /**
     * A dialog already on screen is reused with the new title and content. Otherwise a new
     * indeterminate spinner (progress(true, 0)) is built, so repeated calls never stack dialogs.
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
