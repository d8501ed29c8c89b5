/*
 * Shows a scrollable list of articles from the local database, with labels giving the total number
 * of articles and the number created or changed locally. A presenter must be supplied through
 * setPresenter before the view is built, because onCreateView asks it for the search criterion,
 * the stock used for balances and whether adding is allowed. The DAO made in onCreate opens a
 * cursor for the adapter; the cursor lives with the view and is closed in onDestroyView. Clicks
 * and the context menu pass the presenter articles taken from the adapter's loaded list.
 */
package pl.zennonex.xmag.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.Pools;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.EndlessArticleArrayAdapter;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.interfejsy.ArticleListContract;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class FragmentTowary extends BaseFragment implements ArticleListContract.View {

    private TowarDao mTowarDao;
    protected EndlessArticleArrayAdapter mEndlessAdapter;
    protected ListView mList;

    /**
     * Opened in onCreateView and closed in onDestroyView, so it is valid only while the view
     * exists.
     */
    protected Cursor mCursor;
    private TextView mTvAllArticlesCount;
    private TextView mTvNewArticlesCount;
    private ArticleListContract.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mTowarDao = new TowarDao(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView has bound both labels, so the counts are re-read
        // from the database each time the fragment becomes visible again.
        mTvAllArticlesCount.setText(getString(R.string.num_all_articles, mTowarDao.getAllArticlesCount()));
        mTvNewArticlesCount.setText(getString(R.string.num_locally_created_articles, mTowarDao.getLocallyCreatedOrModifiedArticlesCount()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_towary, container, false);
        // Needs mPresenter to be set already; a null presenter throws here.
        mCursor = mTowarDao.FindCursorByCriterions(mPresenter.getArticleCriterion(), mPresenter.getStockIdForInventoryBalance());
        mTvAllArticlesCount = (TextView) v.findViewById(R.id.AL_sum_all);
        mTvNewArticlesCount = (TextView) v.findViewById(R.id.AL_sum_new);

        // pre-allocated article objects reused by the endless adapter
        Pools.SimplePool<Towar> pool = new Pools.SimplePool<>(250);
        // The loop count equals the pool's capacity, so the pool starts full.
        for (int i = 0; i < 250; i++) {
            pool.release(new Towar());
        }

        mEndlessAdapter = new EndlessArticleArrayAdapter(getActivity(), mCursor, new LinkedList<Towar>(), SettingsProvider.getFieldsToDisplay(getActivity()),
                mPresenter.displayAddButton(), pool);

        mList = (ListView) v.findViewById(R.id.AL_listView);
        mList.setAdapter(mEndlessAdapter);
        // The same adapter object is the scroll listener, so it receives scroll events for the
        // list it feeds.
        mList.setOnScrollListener(mEndlessAdapter);

        registerForContextMenu(mList);

        mList.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes mDataList, the rows the adapter has loaded so far. A view with
            // the image id goes to the add path and any other view goes to plain selection.
            if (view.getId() == R.id.ITEM_CPL_image)
                mPresenter.articleSelectedToAdd(mEndlessAdapter.mDataList.get(position));
            else
                mPresenter.articleSelected(mEndlessAdapter.mDataList.get(position));
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.article) + getString(R.string.ellipsis));
            // Only one of select or preview is offered, chosen by whether the presenter is picking
            // an article for EAN assignment. The add item is appended only when the add button is
            // shown.
            if (mPresenter.selectingArticleToAssignEan())
                menu.add(0, 19, 0, R.string.select);
            else
                menu.add(0, 1, 0, R.string.preview);
            if (mPresenter.displayAddButton())
                menu.add(0, 7, 1, R.string.add_to_document);
        } else
            super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Reads the same loaded list the click handler uses, so position must be below the number of
     * rows loaded so far.
     */
    public Towar getArticleAtPosition(int position)
    {
        return mEndlessAdapter.mDataList.get(position);
    }

    @Override
    public void setPresenter(ArticleListContract.Presenter presenter) {
        this.mPresenter = presenter;
    }
}
