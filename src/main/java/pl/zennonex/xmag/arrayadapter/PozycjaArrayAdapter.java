package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.StawkiVatDao;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.interfejsy.PositionViewHolder;
import pl.zennonex.xmag.prefs.PositionListFields;
import pl.zennonex.xmag.viewholder.IPositionViewHolderFactory;

/**
 * Shows document positions; the caller supplies the row layout and the view holder factory.
 */
public class PozycjaArrayAdapter extends ArrayAdapter<PozycjaDokumentu>
{
	private final Activity mContext;
	private final List<PozycjaDokumentu> mList;
	private int mListItemLayout;
	private IPositionViewHolderFactory mVhFactory;
	private AbsListView mListView;
	private PositionListFields mFieldsToDisplay;

//TODO not optimal to pass whole stawkiVat but will be easier to use without *dao excessive object creation
    private ArrayList<StawkaVat> mStawkiVat;

	public PozycjaArrayAdapter(Activity context, List<PozycjaDokumentu> array_list, int layoutId,
			                    IPositionViewHolderFactory vhFactory, AbsListView parent, PositionListFields fieldsToDisplay)
	{
		// getView inflates mListItemLayout itself, so only layoutId decides the row layout, not
		// list_item_pozycja.
		super(context, R.layout.list_item_pozycja, array_list);
		mContext = context;
		mList = array_list;
		mListItemLayout = layoutId;
		mVhFactory = vhFactory;
		mListView = parent;
		mFieldsToDisplay = fieldsToDisplay;
		// VAT rates are read once here; rates changed later are not seen until a new adapter is
		// built.
		mStawkiVat = new StawkiVatDao(context).getStawki();
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		// The ViewHolder will buffer the assess to the individual fields of the
		// row layout

		// Creating a new row view (null)
		if (rowView == null)
		{
			// Get rowView from inflater
			rowView = mContext.getLayoutInflater().inflate(mListItemLayout, null);
			// Create a new ViewHolder and save the row view to the holder
			PositionViewHolder viewHolder = mVhFactory.instantiateViewHolder();
			viewHolder.SetViews(rowView);
			// Set the Tag with ViewHolder, so we can get it with every new call
			// of getView
			rowView.setTag(viewHolder);
		}

		//fill data
        PositionViewHolder viewHolder = (PositionViewHolder) rowView.getTag();
       	PozycjaDokumentu pozycjaDokumentu = mList.get(position);

        // Linear search by id; without a match, null goes to SetValues.
        StawkaVat chosenStawkaVat = null;
        for (StawkaVat s : mStawkiVat)
            if (s.mId == pozycjaDokumentu.mVatId)
            {
                chosenStawkaVat = s;
                break;
            }


        viewHolder.SetValues(mListItemLayout, pozycjaDokumentu, position, mFieldsToDisplay, chosenStawkaVat);
        //color selected items, then positions exceeding the inventory balance
        if (mListView.isItemChecked(position))
        {
            // Checked rows win. Otherwise, with balance display on and mStan zero or more
            // (-Double.MIN_VALUE is the negative double nearest zero), a row whose scanned
            // quantity times its converter exceeds mStan turns purple: 3 × 2 = 6 > 5.
            rowView.setBackgroundResource(R.color.orange_200);
        }
        else if (mFieldsToDisplay.mInventoryBalance && pozycjaDokumentu.mStan > -Double.MIN_VALUE
                && pozycjaDokumentu.getIloscSkan() * pozycjaDokumentu.getPrzelicznikSkan() > pozycjaDokumentu.mStan)
            rowView.setBackgroundResource((R.color.purple_200));
        else rowView.setBackgroundResource(position%2 == 1 ? R.color.grey_300 : R.color.grey_50);
		return rowView;
	}
}
