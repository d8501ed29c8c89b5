package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.util.Pools;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.LinkedList;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.TowarDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.prefs.ArticleListFields;
import pl.zennonex.xmag.viewholder.TowarViewHolder;

public class EndlessArticleArrayAdapter extends EndlessArrayAdapter<Towar>
{
	private TowarDao mDao;
	private SchematyProto.TowaryParametry mArticleProperties;
	private Activity mContext;
	private int mLayoutId;
	final ArticleListFields mExtraFieldsToDisplay;

	public EndlessArticleArrayAdapter(Activity parent, Cursor cursor, LinkedList<Towar> objects, ArticleListFields extraDataToDisplay, boolean displayPlusButton, Pools.SimplePool<Towar> itemPool)
	{
		// Must pick the same layout as mLayoutId below, since getView inflates mLayoutId.
		super(parent, cursor, objects, displayPlusButton ? R.layout.list_item_towar_with_plus_button : R.layout.list_item_towar, itemPool);
		TowaryParametryDao towaryParametryDao = new TowaryParametryDao(parent);
		mArticleProperties = towaryParametryDao.getParameters();
		mExtraFieldsToDisplay = extraDataToDisplay;
		//TODO move it to super class
		mDao = new TowarDao(parent);
		mContext = parent;
		mLayoutId = !displayPlusButton ? R.layout.list_item_towar : R.layout.list_item_towar_with_plus_button;
		//load cursor into internal memory
		initializeList();
	}

	@Override
	protected Towar fillItemFromCursor(Cursor cursor, Towar item)
	{
		return mDao.fillArticleFromCriterionCursor(cursor, item);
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
			TowarViewHolder viewHolder = new TowarViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call of getView
			rowView.setTag(viewHolder);
		}

		//fill data
		TowarViewHolder viewHolder = (TowarViewHolder) rowView.getTag();
		final Towar currentItem = mDataList.get(position);
		// Passes the row's cursor index, not its list position: position 10 with first index 100
		// gives 110.
		viewHolder.SetValues(mLayoutId, currentItem, position+getFirstCursorIndex(), mExtraFieldsToDisplay, mArticleProperties );
        //add artificial article
        //set colors
        if (currentItem.mIdTowaru < 0) rowView.setBackgroundResource(R.color.green);
        else if (currentItem.mZmodyfikowany) rowView.setBackgroundResource(R.color.yellow);
        else rowView.setBackgroundResource((position%2 == 1 ? R.color.grey_300 : R.color.grey_50));

		if (mLayoutId == R.layout.list_item_towar_with_plus_button)
		{
			View img = rowView.findViewById(R.id.ITEM_CPL_image);
			// A new listener on every bind makes a recycled row report its current position.
			img.setOnClickListener(new View.OnClickListener()
			{
				//click on panel with plus icon can be treated as click
				//in the main panel (the one with name) and finally
				//action specified in activity will be taken
				@Override
				public void onClick(View v)
				{
					((ListView) parent).performItemClick(v, position, 0);
				}
			});
		}
		return rowView;
	}
}
