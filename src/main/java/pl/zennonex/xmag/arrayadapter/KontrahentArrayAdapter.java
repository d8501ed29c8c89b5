package pl.zennonex.xmag.arrayadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.viewholder.KontrahentViewHolder;

/**
 * An {@link ArrayAdapter} to show list of partners on the screen
 */
public class KontrahentArrayAdapter extends ArrayAdapter<Kontrahent>
{

	private final Context mContext;
	/**
	 * The same list object the superclass shows; after changing it directly, notifyDataSetChanged
	 * is needed to refresh the rows.
	 */
	public List<Kontrahent> mList;
	private static final int mLayoutId = R.layout.list_item_kontrahent;
	
	/**
	 * 
	 * @param context
	 *            a <code>Context</code> object
	 * @param array_list
	 *            partners to display
	 */
	public KontrahentArrayAdapter(Context context, List<Kontrahent> array_list)
	{
		super(context, R.layout.list_item_kontrahent, array_list);
		mContext = context;
		mList = array_list;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		// The ViewHolder will buffer the assess to the individual fields of the row layout

		// Creating a new row view (null)
		if (rowView == null)
		{
			// Get rowView from inflater
			rowView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
			// Create a new ViewHolder and save the row view to the holder
			KontrahentViewHolder viewHolder = new KontrahentViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call of getView
			rowView.setTag(viewHolder);
		}

		//fill data
		KontrahentViewHolder viewHolder = (KontrahentViewHolder) rowView.getTag();
		Kontrahent currentItem = mList.get(position);
		viewHolder.SetValues(mLayoutId, currentItem, position);
        //add artificial partner
        //set colors
        if (currentItem.mIdSgt < 0) rowView.setBackgroundResource(R.color.green);
        else
        {
            // Set on every call so a recycled row does not keep the green of an artificial
            // partner.
            if (position % 2 == 1) rowView.setBackgroundResource(R.color.grey_300);
            else rowView.setBackgroundResource(R.color.grey_50);
        }
		return rowView;
	}
}
