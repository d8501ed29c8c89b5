package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.IViewHolderFactory;

/**
 * An {@link ArrayAdapter} to show list of documents on the screen
 */
public class DokumentArrayAdapter extends ArrayAdapter<Dokument>
{

	private final Activity mContext;
	private final List<Dokument> mList;
	private IViewHolderFactory mVhFactory;
	/**
	 * Read in getView to colour checked rows.
	 */
	private AbsListView mListView;
	
	private final int mLayoutId;
	

	/**
	 * 
	 * @param context
	 *            (Activity) a <code>Context</code> object
	 * @param array_list
	 *            documents to display
	 * @param layoutId
	 *            layout of a single row
	 * @param vhFactory 
	 *            creates view holders for the rows
	 * @param parent 
	 *            list view showing the rows
	 */
	public DokumentArrayAdapter(Activity context, List<Dokument> array_list,
			int layoutId, IViewHolderFactory vhFactory, AbsListView parent)
	{
		// mList is the same list handed to the superclass; getView reads rows from it by position.
		super(context, layoutId, array_list);
		mContext = context;
		mList = array_list;
		mLayoutId = layoutId;
		mVhFactory = vhFactory;
		mListView = parent;
	}

	/**
	 * Rows are recycled, so the background is set on every call; otherwise a reused row would keep
	 * the orange of an earlier checked row.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		// The ViewHolder will buffer the assess to the individual fields of the
		// row layout

		// Creating a new row view (null)
		if (rowView == null)
		{
			// Get rowView from inflater
			rowView = mContext.getLayoutInflater().inflate(mLayoutId, null);
			// Create a new ViewHolder and save the row view to the holder
			ViewHolder<Dokument> viewHolder = mVhFactory.instantiateViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call
			// of getView
			rowView.setTag(viewHolder);
		}
		//color selected items
		
		if (mListView.isItemChecked(position)) rowView.setBackgroundResource(R.color.orange_200);
		else rowView.setBackgroundColor(Color.TRANSPARENT); 

		
		//fill data
		ViewHolder<Dokument> viewHolder = (ViewHolder<Dokument>) rowView.getTag();
		viewHolder.SetValues(mLayoutId, mList.get(position), position);
		return rowView;
	}
}
