/*
 * Generic list adapter that fills each row of the given layout through a view holder from the
 * supplied factory, with no extra styling.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.IViewHolderFactory;

public class StatusArrayAdapter<T> extends ArrayAdapter<T>
{
    private final Activity mContext;
    private final List<T> mList;
    private final int mLayoutId;
    private IViewHolderFactory mVhFactory;

    public StatusArrayAdapter(Activity context, int layoutId, List<T> list, IViewHolderFactory vhFactory)
    {
        // The same layout id goes to the base adapter and is used for inflating rows in getView.
        super(context, layoutId, list);
        mVhFactory = vhFactory;

        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder<T> vh;

        if (view == null)
        {
            view = mContext.getLayoutInflater().inflate(mLayoutId, null);
            vh = mVhFactory.instantiateViewHolder();
            vh.SetViews(view);
            view.setTag(vh);
        }

        // Recycled rows carry their holder in the tag, so new and reused rows are filled by the
        // same call.
        vh = (ViewHolder<T>) view.getTag();
        vh.SetValues(mLayoutId, mList.get(position), position);

        return view;
    }

}
