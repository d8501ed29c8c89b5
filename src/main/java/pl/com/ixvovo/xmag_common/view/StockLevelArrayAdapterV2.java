/*
 * Shows position verification results in the same list_item_stock_level layout that the document
 * position adapter uses, but binds each row through a PositionStatusViewHolder. A holder is made
 * only when a row is first inflated and is kept in the row tag. Every getView call refills the
 * holder with the result at the requested position.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PositionVerificationResult;

public class StockLevelArrayAdapterV2 extends ArrayAdapter<PositionVerificationResult> {

    private final Activity mContext;
    private final List<PositionVerificationResult> mList;
    /**
     * Shared with StockLevelArrayAdapter, so PositionStatusViewHolder must find its views in this
     * layout.
     */
    private static final int mLayoutId = R.layout.list_item_stock_level;

    public StockLevelArrayAdapterV2(Activity context, List<PositionVerificationResult> list) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionVerificationResult pozycja = mList.get(position);
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mLayoutId, null);
            // Each newly inflated row gets a new holder; recycled rows keep theirs.
            AbstractListPreference.ViewHolder<PositionVerificationResult> viewHolder = new PositionStatusViewHolder();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        AbstractListPreference.ViewHolder<PositionVerificationResult> viewHolder = (AbstractListPreference.ViewHolder<PositionVerificationResult>) rowView.getTag();
        viewHolder.SetValues(mLayoutId, pozycja, position);
        return rowView;
    }
}
