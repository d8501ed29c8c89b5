/*
 * Generic list adapter that inflates rows with a caller-provided LayoutInflater rather than taking
 * it from an Activity, so it only needs a plain Context. The layout and the row holder factory
 * also come from the caller. A holder is made once per inflated row, stored in the tag and rebound
 * on each getView.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.model.Delegates;

/**
 * Zwykly adapter do list. Mozna dostosowac widok, dzieki factory.
 */
public class StatusArrayAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater mLayoutInflater;
    private final List<T> mList;
    private final Delegates.Supplier<AbstractListPreference.ViewHolder> mVhFactory;
    private final int mLayoutId;

    public StatusArrayAdapter(Context context,
                              LayoutInflater layoutInflater,
                              int layoutId,
                              List<T> list,
                              Delegates.Supplier<AbstractListPreference.ViewHolder> viewHolderFactory
    ) {
        super(context, layoutId, list);
        mVhFactory = viewHolderFactory;
        mList = list;
        mLayoutId = layoutId;
        // Kept separately from the context, and used for every row inflation.
        mLayoutInflater = layoutInflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflated without a parent, so the layout's own root layout parameters are not
            // applied against the list.
            rowView = mLayoutInflater.inflate(mLayoutId, null);
            AbstractListPreference.ViewHolder viewHolder = mVhFactory.get();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        AbstractListPreference.ViewHolder viewHolder = (AbstractListPreference.ViewHolder) rowView.getTag();
        // The holder receives the layout id and position along with the item, so one holder type
        // can serve several layouts.
        viewHolder.SetValues(mLayoutId, mList.get(position), position);
        return rowView;
    }
}
