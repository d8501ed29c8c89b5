/*
 * Shows position verification results in the stock-level row layout, binding each through a
 * PositionStatusViewHolder that is stored in the row's tag and reused when the list recycles the
 * view.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.PositionVerificationResult;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.PositionStatusViewHolder;

public class StockLevelArrayAdapterV2 extends ArrayAdapter<PositionVerificationResult>
{
    /**
     * Same layout as the position-based stock-level adapter, but here paired with a holder that
     * takes verification results.
     */
    private static final int mLayoutId = R.layout.list_item_stock_level;
    private final Activity mContext;
    private final List<PositionVerificationResult> mList;

    //region Constructor
    public StockLevelArrayAdapterV2(Activity context, List<PositionVerificationResult> list)
    {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
    }
    //endregion Constructor

    //region Overrred methods
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder<PositionVerificationResult> vh;

        // The result is fetched before checking for a recycled view; binding happens only after
        // the holder is in place.
        PositionVerificationResult positionVerificationResult = mList.get(position);

        if (view == null)
        {
            view = mContext.getLayoutInflater().inflate(mLayoutId, null);
            vh = new PositionStatusViewHolder();
            vh.SetViews(view);
            view.setTag(vh);
        }

        // The cast assumes every recycled view came from this adapter and so carries a
        // PositionStatusViewHolder.
        vh = (ViewHolder<PositionVerificationResult>) view.getTag();
        vh.SetValues(mLayoutId,
            positionVerificationResult,
            position);

        return view;

    }
    //endregion Overrred methods

}
