/*
 * Lists partners from a KontrahentDao cursor through an endless-scrolling adapter and forwards
 * picks to the presenter. onActivityCreated sets the click handler and loads the first cursor.
 * refreshData can later swap in another cursor by building a fresh adapter that also serves as the
 * list's scroll listener. Both a tapped row and the add button hand a Kontrahent to the
 * presenter's enterPartner; the button passes a new empty one.
 */
package pl.zennonex.xmag.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.Pools;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.EndlessPartnerArrayAdapter;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.interfejsy.PartnerListContract;

public class FragmentPartners extends BaseListFragment implements PartnerListContract.View
{
    protected EndlessPartnerArrayAdapter mAdapter;
    protected ListView mList;
    private KontrahentDao mDao;
    private PartnerListContract.Presenter mPresenter;

    @Override
    public void setPresenter(PartnerListContract.Presenter presenter)
    {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.list_fragment_with_add_button, container, false);
        View fab = root.findViewById(R.id.fab_add);
        fab.setOnClickListener((view) -> mPresenter.enterPartner(new Kontrahent()));
        return root;
    }

    public static FragmentPartners newInstance()
    {
        FragmentPartners f = new FragmentPartners();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    /**
     * Each call preallocates 250 Kontrahent objects into a pool and hands it to a new adapter with
     * an empty list. The adapter is also registered as the scroll listener, so it sees scrolling.
     */
    @Override
    public void refreshData(final Cursor cursor)
    {
        int poolSize = 250;
        Pools.SimplePool<Kontrahent> pool = new Pools.SimplePool<>(poolSize);
        for (int i = 0; i < poolSize; i++)
        {
            pool.release(new Kontrahent());
        }
        mAdapter = new EndlessPartnerArrayAdapter(getActivity(), cursor,
                new LinkedList<>(), pool);
        getListView().setAdapter(mAdapter);
        getListView().setOnScrollListener(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Reads mAdapter when the click happens, so it always uses the adapter that refreshData
        // set last.
        getListView().setOnItemClickListener((parent, view, position, id) ->
        {
            Kontrahent clickedPartner = mAdapter.getItem(position);
            mPresenter.enterPartner(clickedPartner);
        });

        mDao = new KontrahentDao(getActivity());

        refreshData(mDao.getCursor());
    }
}
