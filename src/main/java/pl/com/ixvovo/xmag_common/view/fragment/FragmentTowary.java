/*
 * Shows a scrollable list of articles backed by a database cursor and forwards taps and
 * context-menu choices to a presenter, which must be set through setPresenter before the view
 * lifecycle runs. onCreateView inflates the layout and wires item clicks. onActivityCreated asks
 * the presenter for the cursor, fields and parameters and builds the endless adapter, which is
 * also the list's scroll listener. onStart fills the two count labels, and the cursor opened in
 * onActivityCreated is closed in onDestroyView.
 */
package pl.com.ixvovo.xmag_common.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.ArticleListContract;
import pl.com.ixvovo.xmag_common.view.EndlessArticleArrayAdapter;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivity;

public class FragmentTowary extends BaseFragment implements ArticleListContract.View {
    private TextView mTvAllArticlesCount;
    private TextView mTvNewArticlesCount;

    protected EndlessArticleArrayAdapter mEndlessAdapter;
    protected Cursor mCursor;
    protected ListView mList;

    private ArticleListContract.Presenter mPresenter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment so the hosting activity calls its options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so both counts are read again from the presenter each time the
        // fragment returns to the foreground, not just once.
        mTvAllArticlesCount.setText(getString(R.string.num_all_articles, mPresenter.getAllArticlesCount()));
        mTvNewArticlesCount.setText(getString(R.string.num_locally_created_articles, mPresenter.getLocallyCreatedArticlesCount()));
        ((BaseActivity)getActivity()).getOnlineSwitch().setEnabled(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_towary, container, false);

        mTvAllArticlesCount = (TextView) fragmentView.findViewById(R.id.AL_sum_all);
        mTvNewArticlesCount = (TextView) fragmentView.findViewById(R.id.AL_sum_new);


        mList = (ListView) fragmentView.findViewById(R.id.AL_listView);
        registerForContextMenu(mList);
        mList.setOnItemClickListener((adapterView, clickedView, position, id) -> {
            // Drops the click when Debounce.debounce() returns false, so rapid repeated taps do
            // not reach the presenter again.
            if (!Debounce.debounce()) return;

            // A click on the image view goes to articleSelectedToAdd and any other view goes to
            // articleSelected; both take the adapter's item at the clicked position.
            if (clickedView.getId() == R.id.ITEM_CPL_image) {
                mPresenter.articleSelectedToAdd(mEndlessAdapter.mDataList.get(position));
            }
            else {
                mPresenter.articleSelected(mEndlessAdapter.mDataList.get(position));
            }
        });
        return fragmentView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns before the cursor and adapter exist when the activity is already finishing,
        // which leaves mCursor and mEndlessAdapter null.
        if (getActivity().isFinishing()) return;
        mCursor = mPresenter.getCursorForCriterion();
        mEndlessAdapter = new EndlessArticleArrayAdapter(getActivity(), mCursor, mPresenter.getFieldsToDisplay(),
                mPresenter.displayAddButton(), mPresenter.getParameters());
        mList.setAdapter(mEndlessAdapter);
        // The adapter is also the scroll listener, so it receives scroll events for the list it
        // feeds.
        mList.setOnScrollListener(mEndlessAdapter);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor from onActivityCreated; the null check covers the early return there.
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.article) + getString(R.string.ellipsis));
            // Exactly one of select (id 19) or preview (id 1) is added. Add to document (id 7) is
            // added as well whenever the presenter shows the add button.
            if (mPresenter.selectingArticleToAssignEan()) {
                menu.add(Menu.NONE, 19, Menu.NONE, R.string.select);
            }
            else {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.preview);
            }
            if (mPresenter.displayAddButton()) {
                menu.add(Menu.NONE, 7, 1, R.string.add_to_document);
            }
        }
        else {
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Reads from the adapter's data list, so the adapter must exist and the position must be
     * within the items already loaded.
     */
    public Towar getArticleAtPosition(int position) {
        return mEndlessAdapter.mDataList.get(position);
    }

    @Override public void setPresenter(ArticleListContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
