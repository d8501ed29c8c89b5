/*
 * Shows document positions with their stock levels, using the list_item_stock_level row layout and
 * a StockLevelViewHolder per inflated row. Rows are recycled: a holder is created and bound to its
 * views only when a row is first inflated, kept in the row tag and refilled with the position's
 * item on every getView.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;

public class StockLevelArrayAdapter extends ArrayAdapter<PozycjaDokumentu> {

    private final Activity mContext;
    private final List<PozycjaDokumentu> mList;
    private static final int mLayoutId = R.layout.list_item_stock_level;

    public StockLevelArrayAdapter(Activity context, List<PozycjaDokumentu> list) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before inflation; an index outside the list throws here, before any view work.
        PozycjaDokumentu pozycja = mList.get(position);
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mLayoutId, null);
            AbstractListPreference.ViewHolder<PozycjaDokumentu> viewHolder = new StockLevelViewHolder();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        // The unchecked cast holds because every row was tagged with a StockLevelViewHolder in the
        // branch above.
        AbstractListPreference.ViewHolder<PozycjaDokumentu> viewHolder = (AbstractListPreference.ViewHolder<PozycjaDokumentu>) rowView.getTag();
        viewHolder.SetValues(mLayoutId, pozycja, position);
        return rowView;
    }
}
