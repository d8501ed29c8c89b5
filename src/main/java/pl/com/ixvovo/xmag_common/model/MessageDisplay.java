package pl.com.ixvovo.xmag_common.model;

import android.content.DialogInterface;

/**
 * Allows displaying a message. Does not do anything until it is directly called.
 */
public interface MessageDisplay extends SimpleMessageDisplay {

	/**
	 * Shows a progress dialog with the specified title and content.
	 * 
	 * @param title Title of the dialog to display.
	 * @param message Content of the dialog to display.
	 */
	void showProgressDialog(String title, String message);

	/**
	 * Shows a message with the specified title and content.
	 * 
	 * @param resTitleId An ID of the Strings.xml resource specifying the title of the message to display.
	 * @param resMessageId An ID of the Strings.xml resource specifying the content of the message to display.
	 * @param onClickListener A click event handler for the displayed message buttons. Setting this to null will use the
	 *            default callbacks.
	 */
	void showMessage(int resTitleId, int resMessageId, DialogInterface.OnClickListener onClickListener);

	/**
	 * Shows a message with the specified title and content.
	 * 
	 * @param title Title of the message to display.
	 * @param message Content of the message to display.
	 * @param onClickListener Click event handler for the dialog buttons. Setting this to null will use the default
	 *            callbacks.
	 */
	void showMessage(String title, String message, DialogInterface.OnClickListener onClickListener);

	/**
	 * Closes the dialog opened by showProgressDialog.
	 */
	void cancelProgressDialog();
}
