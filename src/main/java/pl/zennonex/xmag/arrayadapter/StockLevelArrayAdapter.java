/*
 * Shows document positions in a fixed stock-level row layout, each row filled by a
 * StockLevelViewHolder that is created once per inflated view and reused through the view's tag.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.StockLevelViewHolder;

public class StockLevelArrayAdapter extends ArrayAdapter<PozycjaDokumentu>
{
    /**
     * Static, so the base adapter and the inflater in getView use the same layout.
     */
    private static final int mLayoutId = R.layout.list_item_stock_level;
    private final Activity mContext;
    private final List<PozycjaDokumentu> mList;

    public StockLevelArrayAdapter(Activity context, List<PozycjaDokumentu> list)
    {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder<PozycjaDokumentu> vh;

        if (view == null)
        {
            view = mContext.getLayoutInflater().inflate(mLayoutId, null);
            vh = new StockLevelViewHolder();
            vh.SetViews(view);
            view.setTag(vh);
        }

        // Read back from the tag for both new and recycled rows before binding the position at
        // this index.
        vh = (ViewHolder<PozycjaDokumentu>) view.getTag();
        vh.SetValues(mLayoutId,
            mList.get(position),
            position);

        return view;

    }
}
