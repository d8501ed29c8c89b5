/*
 * Generic list adapter that inflates the given layout, fills each row through a view holder from
 * the supplied factory, and shades rows alternately light and darker grey by position.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.IViewHolderFactory;

public class SimpleTwoColorArrayAdapter<T> extends ArrayAdapter<T>
{
    private final Activity mContext;
    private final List<T> mList;
    private IViewHolderFactory mVhFactory;
    private final int mLayoutId;

    public SimpleTwoColorArrayAdapter(Activity context, List<T> list, int listItemLayout, IViewHolderFactory vhFactory)
    {
        super(context, listItemLayout, list);
        mLayoutId = listItemLayout;

        mContext = context;
        mList = list;

        mVhFactory = vhFactory;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder<T> vh;
        // A new row gets a holder once and keeps it in its tag; recycled rows reuse that holder.
        if (view == null)
        {
            view = mContext.getLayoutInflater().inflate(mLayoutId, null);
            vh = mVhFactory.instantiateViewHolder();
            vh.SetViews(view);
            view.setTag(vh);
        }

        vh = (ViewHolder<T>) view.getTag();
        vh.SetValues(mLayoutId, mList.get(position), position);

        // Odd positions use the darker grey, e.g. rows 1 and 3, and even positions the lighter.
        if (position % 2 == 1)
        {
            view.setBackgroundResource(R.color.grey_300);
        }
        else
        {
            view.setBackgroundResource(R.color.grey_50);
        }
        return view;
    }
}
