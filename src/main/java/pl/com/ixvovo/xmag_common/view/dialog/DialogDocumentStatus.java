package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;

import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

/**
 * Choice of document statuses. The names are the status symbols, in the order of the given list,
 * which DialogDocumentCriterions uses to pair the flags with the statuses.
 */
public class DialogDocumentStatus extends AbstractMultipleChoiceDialog {

	private final List<DokumentyProto.StatusDokumentu> mStatuses;

	//Konstruktor
	public DialogDocumentStatus(Activity activity, MultipleChoiceSelectedListener listener, boolean[] selectedItems,
								List<DokumentyProto.StatusDokumentu> statuses) {
		super(activity, listener, selectedItems);
		mStatuses = statuses;
	}

	@Override
	protected String[] getNames() {
		String[] names = new String[mStatuses.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mStatuses.get(i).getSymbol();
		}
		return names;
	}

}
