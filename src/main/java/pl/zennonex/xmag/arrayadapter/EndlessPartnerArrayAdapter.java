package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.util.Pools;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.viewholder.KontrahentViewHolder;

/**
 * Partner list paged from a cursor; rows with a negative mIdSgt show green, the rest alternate
 * grey by list position.
 */
public class EndlessPartnerArrayAdapter extends EndlessArrayAdapter<Kontrahent>
{
	private KontrahentDao mDao;
	private Activity mContext;
	private int mLayoutId;

	public EndlessPartnerArrayAdapter(Activity parent, Cursor cursor, LinkedList<Kontrahent> objects, Pools.SimplePool<Kontrahent> itemPool)
	{
		super(parent, cursor, objects, R.layout.list_item_kontrahent, itemPool);
		// Must be set before initializeList below, which loads rows through fillItemFromCursor.
		mDao = new KontrahentDao(parent);
		mContext = parent;
		mLayoutId = R.layout.list_item_kontrahent;

		//load cursor into internal memory
		initializeList();
	}

	@Override
	protected Kontrahent fillItemFromCursor(Cursor cursor, Kontrahent item)
	{
		return mDao.fillPartnerFromCriterionCursor(cursor, item);
	}

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent)
	{
		// The ViewHolder will buffer the assess to the individual fields of the row layout
		// Creating a new row view (null)
		if (rowView == null)
		{
			// Get rowView from inflater
			rowView = mContext.getLayoutInflater().inflate(mLayoutId, null);
			// Create a new ViewHolder and save the row view to the holder
			KontrahentViewHolder viewHolder = new KontrahentViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call of getView
			rowView.setTag(viewHolder);
		}

		//fill data
		KontrahentViewHolder viewHolder = (KontrahentViewHolder) rowView.getTag();
		final Kontrahent currentItem = mDataList.get(position);
		// Cursor index, not list position: position 5 with first index 50 gives 55.
		viewHolder.SetValues(mLayoutId, currentItem, position+getFirstCursorIndex());
        //add artificial partner
        //set colors
        if (currentItem.mIdSgt < 0) rowView.setBackgroundResource(R.color.green);
        else rowView.setBackgroundResource((position%2 == 1 ? R.color.grey_300 : R.color.grey_50));
		return rowView;
	}
}
