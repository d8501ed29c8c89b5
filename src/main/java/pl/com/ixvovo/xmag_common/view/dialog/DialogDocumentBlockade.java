/*
 * A yes/no multiple-choice dialog: option 0 is yes and option 1 is no, and the caller's boolean
 * array holds the initial checks.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;

import pl.com.ixvovo.xmag_common.R;

public class DialogDocumentBlockade extends AbstractMultipleChoiceDialog {
	
	//Konstruktor
	public DialogDocumentBlockade(Activity activity, MultipleChoiceSelectedListener listener, boolean[] selectedItems) {
		super(activity, listener, selectedItems);
	}

	@Override
	protected String[] getNames() {
		// The order must match the index order that callers use for the selection array.
		return new String[]{mContext.getString(R.string.y_yes), mContext.getString(R.string.n_no)};
	}

}
