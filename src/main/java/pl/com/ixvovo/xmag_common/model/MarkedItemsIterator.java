package pl.com.ixvovo.xmag_common.model;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Iterator;

/**
 * This class allows iteration over marked items in a {@link ListView}, in forward or reverse order.
 */
public class MarkedItemsIterator<T> implements Iterator<T> {
	private final ArrayAdapter<T> mAdapter;
	private final ListView mListView;
	private final boolean mReverseOrder;
	/**
	 * Stores the index of the currently-inspected item.
	 */
	private int mIndex;
	/**
	 * True, if {@link #next()} can be called (ie. if there is a marked item to
	 * be found further along the adapter).
	 */
	private boolean mHasNext = true;

	/**
	 * Creates a new marked items iterator.
	 * 
	 * @param listView ListView to iterate over.
	 * @param adapter The adapter holding the original items.
	 * @param reverseOrder Iterate from the end to the beginning, if true;
	 *            iterate from the beginning to the end, if false.
	 */
	public MarkedItemsIterator(ListView listView, ArrayAdapter<T> adapter, boolean reverseOrder) {
		mListView = listView;
		mAdapter = adapter;
		// Starts one step outside the list, so the first moveToNextItem lands on index 0 or on the
		// last index.
		mIndex = reverseOrder ? adapter.getCount() : -1;
		mReverseOrder = reverseOrder;
		// Must follow the assignment of mReverseOrder, which moveToNextItem reads.
		moveToNextItem();
	}

	/**
	 * Returns the index of the next item present in the iterator.
	 * 
	 * @return Index of the next item present in the iterator.
	 * @throws IllegalStateException Iterator has no next item.
	 */
	public int getNextItemIndex() {
		if (hasNext()) {
			return mIndex;
		} else {
			throw new IllegalStateException("Iterator does not have next item.");
		}
	}

	@Override
	public boolean hasNext() {
		return mHasNext;
	}

	@Override
	public T next() {
		if (hasNext()) {
			// Takes the current item before advancing, so mIndex always points at the item next()
			// will return.
			T item = mAdapter.getItem(mIndex);
			moveToNextItem();
			return item;
		} else {
			throw new IllegalStateException("Iterator does not have next item.");
		}
	}

	private void moveToNextItem() {
		if (hasNext()) {
			// Cleared before scanning and set again only when a checked item is found. Once false,
			// it stays false.
			mHasNext = false;
			do {
				if (!mReverseOrder) {
					mIndex++;
					if (mIndex >= mAdapter.getCount()) {
						return;
					}
				} else {
					mIndex--;
					if (mIndex < 0) {
						return;
					}
				}
			} while (!mListView.isItemChecked(mIndex));
			mHasNext = true;
		}
	}
}
