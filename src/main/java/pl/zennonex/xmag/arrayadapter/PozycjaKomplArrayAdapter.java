/*
 * Binds document positions into list rows, reusing recycled views through view holders made by a
 * supplied factory. For each row getView either collapses it, when the hide-completed callback
 * returns true and the position is complete, or fills it through the holder. Filling passes the
 * position, the chosen display fields and the VAT rate matched by id from rates loaded once at
 * construction. The row background then reflects, in priority order, the list's checked state,
 * scanned quantity against stock, scanned quantity against the expected quantity, and finally
 * alternating shading.
 */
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
import pl.zennonex.xmag.interfejsy.Delegates;
import pl.zennonex.xmag.interfejsy.PositionViewHolder;
import pl.zennonex.xmag.prefs.PositionListFields;
import pl.zennonex.xmag.viewholder.IPositionViewHolderFactory;

public class PozycjaKomplArrayAdapter extends ArrayAdapter<PozycjaDokumentu>
{
    //region Fields
    private final Activity mContext;
    /**
     * Backing list indexed directly by getView; it is the same list handed to the base adapter.
     */
    private final List<PozycjaDokumentu> mList;
    private AbsListView mListView;
    private PositionListFields mFieldsToDisplay;
    private IPositionViewHolderFactory mVhFactory;
    private int mListItemLayout;
    /**
     * Asked on every getView call, so changing what it returns takes effect on the next redraw
     * without rebuilding the adapter.
     */
    private Delegates.Func<Boolean> mHideCompletedPositions;
    private ArrayList<StawkaVat> mStawkiVat;
    //endregion

    //region Constructor
    public PozycjaKomplArrayAdapter(
            Activity context,
            List<PozycjaDokumentu> list,
            int listItemLayout,
            IPositionViewHolderFactory vhFactory,
            AbsListView listView,
            PositionListFields fieldsToDisplay,
            Delegates.Func<Boolean> hideCompletedPositions)
    {
        super(context, R.layout.list_item_pozycja, list);

        mContext = context;
        mList = list;
        mListItemLayout = listItemLayout;
        mVhFactory = vhFactory;
        mListView = listView;
        mHideCompletedPositions = hideCompletedPositions;
        mFieldsToDisplay = fieldsToDisplay;

        StawkiVatDao dao = new StawkiVatDao(context);
        // VAT rates are read once here and never reloaded, so rates added later are not matched by
        // this adapter.
        mStawkiVat = dao.getStawki();
    }
    //endregion

    //region Overrred methods
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        PositionViewHolder vh;

        if (view == null)
        {
            // Inflated with no parent, so the layout's own root params are not applied; getView
            // sets them explicitly on each pass.
            view = mContext.getLayoutInflater().inflate(mListItemLayout, null);
            vh = mVhFactory.instantiateViewHolder();
            vh.SetViews(view);
            view.setTag(vh);
        }

        PozycjaDokumentu pozycja = mList.get(position);

        // Hidden rows stay in the adapter at their positions, so mList indices and the list's
        // checked positions keep matching; the row is shrunk to full width and one pixel high and
        // set GONE instead.
        if (mHideCompletedPositions.Func() && pozycja.isComplete())
        {
            view.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
            view.setVisibility(View.GONE);
        }
        else
        {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, restoring normal height for a recycled
            // row that may have been collapsed when last used.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);

            view.setLayoutParams(new AbsListView.LayoutParams(params));
            view.setVisibility(View.VISIBLE);

            vh = (PositionViewHolder) view.getTag();

            StawkaVat stawkaVat = null;

            // Linear scan by id; the first match wins and stawkaVat stays null when no rate has
            // the position's VAT id.
            for (StawkaVat vat : mStawkiVat)
            {
                if (vat.mId == pozycja.mVatId)
                {
                    stawkaVat = vat;
                    break;
                }
            }
            vh.SetValues(mListItemLayout, pozycja, position, mFieldsToDisplay, stawkaVat);

            // Checked rows show orange regardless of quantities, because this test comes first.
            if (mListView.isItemChecked(position))
            {
                view.setBackgroundResource(R.color.orange_200);
            }
            else if(mFieldsToDisplay.mInventoryBalance && pozycja.mStan > -Double.MIN_VALUE
                    && pozycja.getIloscSkan() * pozycja.getPrzelicznikSkan() > pozycja.mStan)
            {
                // Reached when stock is zero or more (anything above -Double.MIN_VALUE) and
                // scanned quantity times its conversion factor exceeds it, e.g. 3 scanned times 2
                // gives 6 against stock 5.
                view.setBackgroundResource(R.color.purple_200);
            }
            else if(mFieldsToDisplay.mGmQuantity && pozycja.getIloscSkan() > 0 && pozycja.getIloscSkan() < pozycja.mIloscSgt)
            {
                // Partially scanned, e.g. 3 of 4 expected; nothing scanned falls through to the
                // grey shading unless the expected quantity is also zero, which counts as an exact
                // match.
                view.setBackgroundResource(R.color.yellow_200);
            }
            else if(mFieldsToDisplay.mGmQuantity && pozycja.getIloscSkan() == pozycja.mIloscSgt)
            {
                view.setBackgroundResource(R.color.green_200);
            }
            else if(mFieldsToDisplay.mGmQuantity && pozycja.getIloscSkan() > pozycja.mIloscSgt)
            {
                // Over-scanned, e.g. 5 scanned of 4 expected.
                view.setBackgroundResource(R.color.red_200);
            }
            else if (position % 2 == 1)
            {
                // Odd positions get the darker grey and even ones the lighter, giving stripes when
                // no status colour applies.
                view.setBackgroundResource(R.color.grey_300);
            }
            else
            {
                view.setBackgroundResource(R.color.grey_50);
            }
        }

        return view;
    }
    //endregion Overrred methods

}
