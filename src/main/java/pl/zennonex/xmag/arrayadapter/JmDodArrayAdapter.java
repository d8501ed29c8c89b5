package pl.zennonex.xmag.arrayadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.JmDodViewHolder;

/**
 * An {@link ArrayAdapter} to show list of additional units on the screen
 */
public class JmDodArrayAdapter extends ArrayAdapter<JednostkaDodatkowa>
{

	private final Context mContext;
	private final List<JednostkaDodatkowa> mList;
	/**
	 * Also passed to the superclass constructor; keep both the same.
	 */
	private static final int mLayoutId = R.layout.list_item_jm_dod;
	
	public JmDodArrayAdapter(Context context, List<JednostkaDodatkowa> array_list)
	{
		super(context, R.layout.list_item_jm_dod, array_list);
		mContext = context;
		mList = array_list;
	}

	/**
	 * The background is set on every call because rows are recycled: odd positions grey_300, even
	 * grey_50.
	 */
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
			ViewHolder<JednostkaDodatkowa> viewHolder = new JmDodViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call of getView
			rowView.setTag(viewHolder);
		}

		//fill data
		JmDodViewHolder viewHolder = (JmDodViewHolder) rowView.getTag();
		viewHolder.SetValues(mLayoutId, mList.get(position), position);
		if (position%2 == 1) rowView.setBackgroundResource(R.color.grey_300);
		else rowView.setBackgroundResource(R.color.grey_50);
		return rowView;
	}
}
