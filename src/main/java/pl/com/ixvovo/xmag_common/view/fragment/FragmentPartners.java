/*
 * Lists the partners of the current company from a database cursor and passes taps to the
 * presenter after checking the user's authorizations. onCreateView wires the add button, which
 * opens a new empty partner. onActivityCreated wires item taps and loads the first cursor through
 * KontrahentDao, using the presenter's search phrase and readable database. refreshData swaps in a
 * new adapter for each cursor, and onStart re-enables the activity's online switch, which the
 * partner view can disable.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.PartnerListContract;
import pl.com.ixvovo.xmag_common.view.EndlessPartnerArrayAdapter;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;

/**
 * Display list of partners for current company.
 * Pressing item on list enters the selected partner, if permissions allow it.
 */
public class FragmentPartners extends BaseListFragment implements PartnerListContract.View {
	/**
	 * Replaced on each refreshData call; it also receives the list's scroll events.
	 */
	protected EndlessPartnerArrayAdapter mAdapter;
	private PartnerListContract.Presenter mPresenter;

	@Override
	public void setPresenter(PartnerListContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);
		view.findViewById(R.id.fab_add).setOnClickListener(v -> {
			// Repeated taps inside the debounce window are dropped.
			if (!Debounce.debounce()) {
				return;
			}
			if (mPresenter.getAuthorizations().canCreatePartners()) {
				// A new Kontrahent is entered only with create permission.
				mPresenter.enterPartner(new Kontrahent());
			} else {
				showMessage(R.string.permission_denied_create_partner);
			}
		});
		return view;
	}

	public static FragmentPartners newInstance() {
		FragmentPartners fragment = new FragmentPartners();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void refreshData(Cursor c) {
		mAdapter = new EndlessPartnerArrayAdapter(getActivity(), c);
		// A new adapter and scroll listener are installed for each cursor; earlier ones are simply
		// replaced.
		getListView().setAdapter(mAdapter);
		getListView().setOnScrollListener(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// nothing to do if the activity is finishing
		if (getActivity().isFinishing()) {
			return;
		}

		setHasOptionsMenu(true);

		getListView().setOnItemClickListener((parent, view, position, id) -> {
			if (!Debounce.debounce()) {
				return;
			}
			Kontrahent item = mAdapter.getItem(position);
			// Entry is allowed with view permission, or for a local partner with create
			// permission. For example, a user with create but not view rights can open only local
			// partners.
			if (mPresenter.getAuthorizations().canViewPartners() ||
					(item.isCreatedLocally() && mPresenter.getAuthorizations().canCreatePartners())) {
				mPresenter.enterPartner(item);
			} else {
				showMessage(R.string.permission_denied_view_partner);
			}
		});

		// Initial load; later data arrives through refreshData from the presenter.
		KontrahentDao dao = new KontrahentDao();
		Cursor c = dao.getCursor(mPresenter.getSearchPhrase(), mPresenter.getReadableDb());
		refreshData(c);
	}

	@Override
	public void onStart() {
		super.onStart();
		// restore previous state of this switch
		// one of state can be set on partner view
		((BaseActivity) getActivity()).getOnlineSwitch().setEnabled(true);
	}
}
