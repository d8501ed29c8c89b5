/*
 * Common view root, typed by its presenter: wiring through setPresenter, progress dialogs, and
 * messages, one form of which takes a click listener.
 */
package pl.zennonex.xmag.interfejsy;

import android.content.DialogInterface;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void showProgressDialog(String title, String message);

    void cancelProgressDialog();

    void showMessage(String msg);

    void showMessage(String title, String content, DialogInterface.OnClickListener OnClick);
}
