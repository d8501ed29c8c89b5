/*
 * Generic list adapter whose row layout and row holder are both supplied by the caller, with rows
 * painted in two alternating background colours. The factory is called once for each newly
 * inflated row, and the holder it returns is kept in the row tag and rebound on every getView.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.model.Delegates;

public class SimpleTwoColorArrayAdapter<T> extends ArrayAdapter<T> {

    private final Activity mContext;
    private final List<T> mList;
    private final int mLayoutId;
    /**
     * Must return a new holder on each call, since each holder keeps references to the views of a
     * single row.
     */
    private Delegates.Supplier<AbstractListPreference.ViewHolder> mVhFactory;
    private int mColorRes1;
    private int mColorRes2;

    public SimpleTwoColorArrayAdapter(Activity context, List<T> list,
                                      int layoutId,
                                      Delegates.Supplier<AbstractListPreference.ViewHolder> viewHolderFactory,
                                      int colorRes1,
                                      int colorRes2) {
        super(context, layoutId, list);
        mLayoutId   = layoutId;
        mContext    = context;
        mList       = list;
        mVhFactory  = viewHolderFactory;
        mColorRes1  = colorRes1;
        mColorRes2  = colorRes2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mLayoutId, null);
            // Raw holder type, so SetValues accepts any item without a compile-time check against
            // T.
            AbstractListPreference.ViewHolder viewHolder = mVhFactory.get();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        AbstractListPreference.ViewHolder viewHolder = (AbstractListPreference.ViewHolder) rowView.getTag();
        viewHolder.SetValues(mLayoutId, mList.get(position), position);
        // Set on every call because rows are recycled. Odd positions get colorRes1 and even
        // positions colorRes2; for example, position 0 is coloured with colorRes2.
        rowView.setBackgroundResource(position % 2 == 1 ? mColorRes1 : mColorRes2);
        return rowView;
    }
}
