/*
 * Lists and edits the extra units of measure of the presenter's article. New units come from a
 * DialogExtraUnit whose callback checks them against the base unit and the names already listed.
 * It then stamps them with the article id, writes them into the article's own list and refreshes
 * the adapter. mCurrentlyEditedItem tells that callback whether to append (-1) or to replace at an
 * index. Deletion is offered through a context menu, and only when the presenter reports the
 * article as editable.
 */
package pl.zennonex.xmag.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.activity.BaseActivity;
import pl.zennonex.xmag.arrayadapter.JmDodArrayAdapter;
import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.dialog.DialogExtraUnit;
import pl.zennonex.xmag.interfejsy.ExtraUnitsContract;

@SuppressWarnings("ConstantConditions")
public class FragmentJmDodatkowe extends BaseListFragment implements ExtraUnitsContract.View {

    private DialogExtraUnit mDialogExtraUnit;
    /**
     * -1 means the dialog is adding a new unit; any other value is the list index being replaced.
     */
    private int mCurrentlyEditedItem;
    private JmDodArrayAdapter mAdapter;
    private ExtraUnitsContract.Presenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);
        FloatingActionButton fabAdd = view.findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(v -> {
            // Marks the dialog as an add before opening it with empty defaults, and registers the
            // dialog with the activity as its current one.
            mCurrentlyEditedItem = -1;
            ((BaseActivity) getActivity()).setCurrentDialog(mDialogExtraUnit.Show(getString(R.string.new_extra_unit) + getString(R.string.ellipsis), 0, 0, "", 1.0));
        });
        return view;
    }

    /**
     * Linear scan by name that skips currentlyEditedItem, so an edited unit may keep its own name.
     * With [A, B] and index 0, "A" is allowed but "B" is a duplicate; with -1 no entry is skipped.
     */
    private boolean doesCodeAlreadyExistOnList(String newCode, int currentlyEditedItem) {
        List<JednostkaDodatkowa> jednostkiDodatkowe = mPresenter.getArticle().mJednostkiDodatkowe;
        int size = jednostkiDodatkowe.size();
        for (int i = 0; i < size; i++) {
            if (i != currentlyEditedItem && jednostkiDodatkowe.get(i).mNazwa.equals(newCode))
                return true;
        }
        return false;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is given the article's own unit list, and the callback and delete below
        // change that list and then call notifyDataSetChanged.
        mAdapter = new JmDodArrayAdapter(getActivity(), mPresenter.getArticle().mJednostkiDodatkowe);
        getListView().setAdapter(mAdapter);

        mDialogExtraUnit = new DialogExtraUnit(getActivity(), jednostkaDodatkowa -> {
            // The base-unit check comes first, so a name equal to the base unit reports that error
            // even if the name is also on the list.
            if (jednostkaDodatkowa.mNazwa.equals(mPresenter.getArticle().mJmPodst))
                showToast(R.string.err_extra_unit_equal_to_base_unit);
            else if (doesCodeAlreadyExistOnList(jednostkaDodatkowa.mNazwa, mCurrentlyEditedItem))
                showToast(R.string.err_extra_unit_already_exists_on_list);
            else {
                // Each accepted unit is tied to the article before it is stored.
                jednostkaDodatkowa.mIdTowaru = mPresenter.getArticle().mIdTowaru;
                if (mCurrentlyEditedItem == -1)
                    mPresenter.getArticle().mJednostkiDodatkowe.add(jednostkaDodatkowa);
                else
                    mPresenter.getArticle().mJednostkiDodatkowe.set(mCurrentlyEditedItem, jednostkaDodatkowa);
                mAdapter.notifyDataSetChanged();
            }
        });

        // The long-press menu and the options menu exist only for editable articles;
        // onCreateContextMenu checks this again.
        if (mPresenter.isEditable())
            registerForContextMenu(getListView());

        setHasOptionsMenu(mPresenter.isEditable());
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == android.R.id.list && mPresenter.isEditable()) {
            menu.setHeaderTitle(getString(R.string.extra_unit) + getString(R.string.ellipsis));
            // Only item id 15 (delete) is added to the menu.
            menu.add(0, 15, 2, R.string.delete);
        }
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 14:
                mCurrentlyEditedItem = (int) info.id;
                return true;
            case 15:
                // The int cast selects List.remove(int), so info.id is used as a position rather
                // than as an element to search for.
                mPresenter.getArticle().mJednostkiDodatkowe.remove((int) info.id);
                mAdapter.notifyDataSetChanged();
                return true;
        }
        return false;
    }

    private void showToast(int resourceStringId) {
        Toast.makeText(getActivity(), resourceStringId, Toast.LENGTH_SHORT).show();
    }

    @Override public void setPresenter(ExtraUnitsContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
