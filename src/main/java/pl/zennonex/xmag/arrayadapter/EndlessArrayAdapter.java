/*
 * Keeps a sliding window of cursor rows in a LinkedList and loads them in batches of mLimit (50)
 * when the list is scrolled to either end. The window is capped at mDisplayedItemsLimit (200);
 * once it is exceeded, 50 items are trimmed from the opposite end and returned to the pool.
 * mFirstCursorIndex and mLastCursorIndex hold the cursor positions of the first and last list
 * items. Subclasses supply fillItemFromCursor and call initializeList once their own fields are
 * ready.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.util.Pools;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.LinkedList;

abstract class EndlessArrayAdapter<T> extends ArrayAdapter<T> implements android.widget.AbsListView.OnScrollListener
{
	/**
	 * The same list object is handed to ArrayAdapter, so edits here appear after
	 * notifyDataSetChanged.
	 */
	public LinkedList<T> mDataList;
	private Cursor mCursor;
	/**
	 * Set while a batch is being added, so onScroll will not start another load.
	 */
	private boolean mLoadinng;
	private int mLimit;
	private int mFirstCursorIndex;
	private int mLastCursorIndex;
	private int mDisplayedItemsLimit;
	private Pools.SimplePool<T> mObjectPool;
	
	EndlessArrayAdapter(Activity parent, Cursor cursor, LinkedList<T> objects, int layout, Pools.SimplePool<T> itemPool)
	{
		super(parent, layout, objects);
		mDataList = objects;
		mCursor = cursor;
		mLimit = 50;
		// 50 * 4 = 200 items at most after trimming.
		mDisplayedItemsLimit = mLimit * 4;
		//initialize number of reusable objects
		mObjectPool = new Pools.SimplePool<T>(mDisplayedItemsLimit+mLimit);
		// Items are acquired from, and released to, this caller-supplied pool.
		mObjectPool = itemPool;
		
	}
	
	//indexes in the database cursor of the first and last loaded items
	protected int getFirstCursorIndex()
	{
		return mFirstCursorIndex;
	}

	protected int getLastCursorIndex()
	{
		return mLastCursorIndex;
	}

	
	protected void initializeList()
	{
		mLoadinng = false;
		mLastCursorIndex = 0;
		mFirstCursorIndex = 0;
		
		mDataList.clear();
		int i=0;
		if (mCursor.moveToFirst())
		{
			T currentItem = mObjectPool.acquire();
			currentItem = fillItemFromCursor(mCursor, currentItem);
			mDataList.add(currentItem);
			
			// i counts only rows after the first, so up to 51 rows load. A 30-row cursor gives
			// mLastCursorIndex 29; an empty cursor leaves an empty list and both indexes at 0.
			while (i < mLimit && mCursor.moveToNext())
			{
				mLastCursorIndex++;
				currentItem = mObjectPool.acquire();
				currentItem = fillItemFromCursor(mCursor, currentItem);
				mDataList.addLast(currentItem);				
				i++;
			}			
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The item may be null when the pool is empty; the returned object is what gets stored.
	 */
	abstract protected T fillItemFromCursor(Cursor cursor, T currentItem);

	private int addItemsTop()
	{
		int items = 0;
		// Starts from the first loaded row, so moveToPrevious reads only rows above the window. If
		// the cursor cannot reach that position, nothing loads and the method returns 0.
		boolean initializationProblem = !mCursor.moveToPosition(mFirstCursorIndex);
		boolean elementsRemoved = false;
		
		if (!initializationProblem)
		{
			while (items < mLimit && mCursor.moveToPrevious())
			{
				T currentItem = mObjectPool.acquire();
				currentItem = fillItemFromCursor(mCursor, currentItem);
				mDataList.addFirst(currentItem);
				items++;
			}
			
			
			// Example: a window of rows 151..350 plus 50 on top becomes 101..350 (250 items), and
			// dropping 50 from the bottom leaves 101..300.
			if (mDataList.size()>mDisplayedItemsLimit)
			{
				for (int i=0; i < mLimit; i++)  mObjectPool.release(mDataList.pollLast());
				mLastCursorIndex-=mLimit;
				elementsRemoved=true;
			}
			
			if (items!=0 || elementsRemoved) notifyDataSetChanged();
		}

        mFirstCursorIndex-=items;
		return items;
	}
	
	private int addItemsBottom()
	{
		int items = 0;
		boolean initializationProblem = !mCursor.moveToPosition(mLastCursorIndex);
		boolean elementsRemoved = false;
		if (!initializationProblem)
		{
			while (items < mLimit && mCursor.moveToNext())
			{
				T currentItem = mObjectPool.acquire();
				currentItem = fillItemFromCursor(mCursor, currentItem);
				mDataList.addLast(currentItem);
				items++;
			}					
			if (mDataList.size()>mDisplayedItemsLimit)
			{
				// Mirror of the top case: the oldest 50 rows leave from the front, so the first
				// index moves forward by 50.
				for (int i=0; i < mLimit; i++)  mObjectPool.release(mDataList.pollFirst());
				mFirstCursorIndex+=mLimit;
				elementsRemoved=true;
			}
			
			if (items!=0 || elementsRemoved) notifyDataSetChanged();
		}
        mLastCursorIndex+=items;
		return items;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Loading needs at least 50 rows in the list and no load already in progress.
		if (totalItemCount >=mLimit && !mLoadinng)
		{	
			//scrolling down (forward)
			if (mLastCursorIndex<mCursor.getCount()-1 && visibleItemCount+firstVisibleItem==totalItemCount) 
			{
				// Bottom case: the last visible row is the last list row and the cursor has rows
				// past mLastCursorIndex.
				mLoadinng=true;
				int items_added = addItemsBottom();
				//correct the selection and scrollbar position after loading
				if (items_added!=0) view.setSelection(view.getCount()-items_added);
				mLoadinng=false;
			}
			else if(mFirstCursorIndex >0 && firstVisibleItem==0)	//scrolling up (back)
			{
				mLoadinng=true;
				// Selecting index n keeps the previously first row in view, since n rows were
				// inserted above it; for example, 50 added selects row 50.
				int items_added = addItemsTop();
				if (items_added!=0) view.setSelection(items_added);
				mLoadinng = false;
			}
		}
	}
}
