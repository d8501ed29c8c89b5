/*
 * Keeps a sliding window of cursor rows in a list adapter, loading batches of 50 when the list is
 * scrolled to either end. Items are pooled objects filled by the subclass's fillItemFromCursor;
 * when the window passes 200 items, 50 are dropped from the far end and returned to the pool.
 * mFirstCursorIndex and mLastCursorIndex hold the cursor rows of the window's first and last
 * items, and subclasses call initializeList to load the first batch.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.core.util.Pools;

import java.util.LinkedList;

abstract public class EndlessArrayAdapter<T> extends ArrayAdapter<T> implements AbsListView.OnScrollListener  {
    private int mLimit;
    private int mDisplayedItemsLimit;
    public LinkedList<T> mDataList;
    private Cursor mCursor;
    private boolean mLoadinng;
    private Pools.SimplePool<T> mObjectPool;
    private int mFirstCursorIndex;
    private int mLastCursorIndex;

    public EndlessArrayAdapter(Activity context, Cursor cursor, LinkedList<T> dataList, int itemLayoutId, Pools.SimplePool<T> objectPool) {
        super(context, itemLayoutId, dataList);
        mDataList = dataList;
        mCursor = cursor;
        mLimit = 50;
        mDisplayedItemsLimit = 4 * mLimit;
        mObjectPool = objectPool;
    }

    protected int getFirstCursorIndex() {
        return mFirstCursorIndex;
    }

    protected int getLastCursorIndex() {
        return mLastCursorIndex;
    }

    /**
     * Loads cursor rows 0 through 50, or all rows if fewer, so a 1000-row cursor gives 51 items
     * and mLastCursorIndex 50; an empty cursor leaves the list empty and both indexes at 0.
     */
    protected void initializeList() {
        mLoadinng = false;
        mLastCursorIndex = 0;
        mFirstCursorIndex = 0;
        mDataList.clear();
        if (mCursor.moveToFirst()) {
            mDataList.add(fillItemFromCursor(mCursor, mObjectPool.acquire()));
            while (mLastCursorIndex < mLimit && mCursor.moveToNext()) {
                mDataList.addLast(fillItemFromCursor(mCursor, mObjectPool.acquire()));
                mLastCursorIndex++;
            }
        }
        notifyDataSetChanged();
    }

    private int addItemsTop() {
        boolean cleared = false;
        int addedCount = 0;
        // Prepends up to 50 rows from before the window's first row; if the list then exceeds 200,
        // the last 50 items return to the pool and mLastCursorIndex moves back by 50.
        if (mCursor.moveToPosition(mFirstCursorIndex)) {
            while (addedCount < mLimit && mCursor.moveToPrevious()) {
                mDataList.addFirst(fillItemFromCursor(mCursor, mObjectPool.acquire()));
                addedCount++;
            }
            if (mDataList.size() > mDisplayedItemsLimit) {
                for (int i = 0; i < mLimit; i++) {
                    mObjectPool.release(mDataList.pollLast());
                }
                cleared = true;
                mLastCursorIndex -= mLimit;
            }
            if (addedCount != 0 || cleared) {
                notifyDataSetChanged();
            }
        }
        mFirstCursorIndex -= addedCount;
        return addedCount;
    }

    private int addItemsBottom() {
        boolean cleared = false;
        int addedCount = 0;
        // E.g. after the first 51 items, three loads give 101, 151 and 201 items; 201 exceeds 200,
        // so 50 leave the front and the window covers rows 50 to 200.
        if (mCursor.moveToPosition(mLastCursorIndex)) {
            while (addedCount < mLimit && mCursor.moveToNext()) {
                mDataList.addLast(fillItemFromCursor(mCursor, mObjectPool.acquire()));
                addedCount++;
            }
            if (mDataList.size() > mDisplayedItemsLimit) {
                for (int i = 0; i < mLimit; i++) {
                    mObjectPool.release(mDataList.pollFirst());
                }
                cleared = true;
                mFirstCursorIndex += mLimit;
            }
            if (addedCount != 0 || cleared) {
                notifyDataSetChanged();
            }
        }
        mLastCursorIndex += addedCount;
        return addedCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do here
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Lists shorter than one batch are not extended, and the flag stops a second load from
        // starting while one runs.
        if (totalItemCount < mLimit || mLoadinng) {
            return;
        }

        int addedCount;
        // Loads below when cursor rows remain past the window and the last item is visible;
        // otherwise loads above when rows exist before the window and the first item is visible.
        if (mLastCursorIndex < mCursor.getCount() - 1
                && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            mLoadinng = true;
            addedCount = addItemsBottom();
            if (addedCount != 0) {
                view.setSelection(view.getCount() - addedCount);
            }
            mLoadinng = false;
        } else if (mFirstCursorIndex > 0 && firstVisibleItem == 0) {
            mLoadinng = true;
            addedCount = addItemsTop();
            if (addedCount != 0) {
                // After prepending, the previous first item sits at position addedCount, so
                // selecting it keeps it in view.
                view.setSelection(addedCount);
            }
            mLoadinng = false;
        }
    }

    abstract protected T fillItemFromCursor(Cursor cursor, T object);
}
