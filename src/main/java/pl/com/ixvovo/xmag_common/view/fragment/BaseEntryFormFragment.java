/*
 * Checks form input in three steps that subclasses supply. The view fields are validated first,
 * the view is read into the data object only if they pass, and the object's result becomes the
 * answer.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;

import pl.com.ixvovo.xmag_common.model.EntryForm;

public abstract class BaseEntryFormFragment extends BaseFragment implements EntryForm {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the fragment add entries to the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean isInputDataCorrect() {
		if (verifyViewFields()) {
			readDataFromView();
			return verifyDataObjectFields();
		}
		return false;
	}

	protected abstract void readDataFromView();

	protected abstract boolean verifyViewFields();

	protected abstract boolean verifyDataObjectFields();
}
