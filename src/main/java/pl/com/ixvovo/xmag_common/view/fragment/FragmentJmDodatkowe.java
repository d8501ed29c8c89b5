/*
 * Lists the article's extra units and, when the presenter allows edits, lets the user add, edit or
 * delete them. The adapter wraps the presenter article's unit list itself, so changes to that list
 * appear after notifyDataSetChanged. The add button and the context menu's edit share one dialog.
 * mCurrentlyEditedItem tells the dialog callback whether to append a new unit (-1) or update the
 * unit at that index. The callback rejects a name equal to the base unit or already used by
 * another unit. The dialog type depends on the ERP family.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DialogExtraUnitListener;
import pl.com.ixvovo.xmag_common.presenter.ExtraUnitsContract;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.view.JmDodArrayAdapter;
import pl.com.ixvovo.xmag_common.view.dialog.AbsDialogExtraUnit;
import pl.com.ixvovo.xmag_common.view.dialog.DialogExtraUnit;
import pl.com.ixvovo.xmag_common.view.dialog.DialogExtraUnitWithSpinner;

public class FragmentJmDodatkowe extends BaseListFragment
		implements ExtraUnitsContract.View {

	private static final int EDIT_ITEM = 14;
	private static final int DELETE_ITEM = 15;

	private JmDodArrayAdapter mAdapter;
	private AbsDialogExtraUnit mDialogExtraUnit;
	private ExtraUnitsContract.Presenter mPresenter;

	/**
	 * -1 while adding; otherwise the list index being edited. It must be set before the dialog is
	 * shown.
	 */
	private int mCurrentlyEditedItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rv = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);

		View fabAdd = rv.findViewById(R.id.fab_add);
		fabAdd.setOnClickListener(view -> {
			if (!Debounce.debounce()) {
				return;
			}

			// Marks the dialog as adding before showing it empty with ratio 1.0. The shown dialog
			// is handed to the presenter's listener.
			mCurrentlyEditedItem = -1;
			mPresenter.getDialogShownListener().onDialogShown(
					mDialogExtraUnit.Show("", 1.0, false));
		});

		return rv;
	}

	/**
	 * Sprawdza czy kod podany przez użytkownika już jest na liście
	 */
	private boolean doesCodeAlreadyExistOnList(String unitName, int indexOfUnitToBeSkipped) {
		List<JednostkaDodatkowa> units = mPresenter.getArticle().mJednostkiDodatkowe;
		int unitsListSize = units.size();
		for (int i = 0; i < unitsListSize; ++i) {
			if (i != indexOfUnitToBeSkipped && units.get(i).mNazwa.equals(unitName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity().isFinishing()) {
			return;
		}
		// The adapter shares the article's list, so the callback's add and in-place edits need
		// only notifyDataSetChanged.
		mAdapter = new JmDodArrayAdapter(
				getActivity().getApplicationContext(),
				mPresenter.getArticle().mJednostkiDodatkowe
		);
		getListView().setAdapter(mAdapter);
		mDialogExtraUnit = getDialogExtraUnit();

		// The context menu and the options menu are enabled only when the presenter allows
		// editing.
		if (mPresenter.isEditable()) {
			registerForContextMenu(getListView());
		}
		setHasOptionsMenu(mPresenter.isEditable());
	}

	private AbsDialogExtraUnit getDialogExtraUnit() {
		// On both rejections only a toast appears and the list stays as it was;
		// notifyDataSetChanged still runs.
		DialogExtraUnitListener callback = (unitName, unitConversionRatio) -> {
			if (unitName.equals(mPresenter.getArticle().mJmPodst)) {
				showToast(R.string.err_extra_unit_equal_to_base_unit);
			} else if (doesCodeAlreadyExistOnList(unitName, mCurrentlyEditedItem)) {
				showToast(R.string.err_extra_unit_already_exists_on_list);
			} else {
				if (mCurrentlyEditedItem == -1) {
					// A new unit is built with the article's id and 0 as its second argument.
					mPresenter.getArticle().mJednostkiDodatkowe.add(new JednostkaDodatkowa(
							mPresenter.getArticle().mIdTowaru,
							0,
							unitName,
							unitConversionRatio));
				} else {
					JednostkaDodatkowa jm = mAdapter.getItem(mCurrentlyEditedItem);
					jm.mNazwa = unitName;
					// The edit changes the adapter's item in place, which is the same object held
					// in the article's list.
					jm.mPrzelicznik = JednostkaDodatkowa.getDecimalQuantity(unitConversionRatio);
				}
			}
			mAdapter.notifyDataSetChanged();
		};

		// Both dialog types get the ERP's fractional length limit; only the non-Subiekt one also
		// receives the writable database.
		int maxFractionalLen = ErpConfig.getFractionalQuantityLength(mPresenter.getEntity().getErpType());
		if (ErpConfig.isSubiektErpFamily(mPresenter.getEntity().getErpType())) {
			return new DialogExtraUnit(getActivity(), callback, maxFractionalLen);
		} else {
			return new DialogExtraUnitWithSpinner(getActivity(), callback, mPresenter.getWritableDb(), maxFractionalLen);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == android.R.id.list && mPresenter.isEditable()) {
			menu.setHeaderTitle(getString(R.string.extra_unit) + getString(R.string.ellipsis));
			menu.add(0, EDIT_ITEM, 1, R.string.edit);
			menu.add(0, DELETE_ITEM, 2, R.string.delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row id from the long-pressed item is used directly as the list index for edit and
		// delete.
		final int index = (int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

		switch (item.getItemId()) {
			case EDIT_ITEM:
				editUnit(index);
				return true;

			case DELETE_ITEM:
				deleteUnit(index);
				return true;

			default:
				return false;
		}
	}

	private void editUnit(int unitIndex) {
		// Set before Show so that the callback updates this unit instead of appending one.
		mCurrentlyEditedItem = unitIndex;
		JednostkaDodatkowa jm = mAdapter.getItem(unitIndex);
		mDialogExtraUnit.Show(jm.mNazwa, jm.mPrzelicznik.doubleValue(), true);
	}

	private void deleteUnit(int unitIndex) {
		// The presenter performs the deletion, and the list is redrawn only if it reports success.
		if (mPresenter.deleteUom(unitIndex)) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showToast(int resourceId) {
		Toast.makeText(getActivity(), resourceId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setPresenter(ExtraUnitsContract.Presenter presenter) {
		mPresenter = presenter;
	}

}
