package pl.com.ixvovo.xmag_common.model;

import android.app.Dialog;

/**
 * A listener for dialog show event.
 */
public interface DialogShownListener {
	/**
	 * Receives the dialog after it has been shown.
	 */
	void onDialogShown(Dialog dialog);
}
