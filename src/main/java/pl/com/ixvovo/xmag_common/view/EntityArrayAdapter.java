/*
 * Lists Podmiot items, using the same row for the spinner's closed view and its drop-down. Each
 * new row gets an EntityViewHolder in its tag, which later calls reuse to fill in the item at the
 * given position.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;

/**
 * Display {@link Podmiot} items.
 */
public class EntityArrayAdapter extends ArrayAdapter<Podmiot> {
    private static final int mLayoutId = R.layout.list_item_entity;
    private final LayoutInflater mInflater;
    private final boolean mShowHostAndPort;

    /**
     * Create array adapter with no objects.
     *
     * @param context context
     * @param inflater layout inflater
     * @param showHostAndPort flag to inform if host and port fields should be displayed
     */
    public EntityArrayAdapter(final Context context, final LayoutInflater inflater, final boolean showHostAndPort) {
        super(context, mLayoutId);
        mInflater = inflater;
        mShowHostAndPort = showHostAndPort;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            convertView = mInflater.inflate(mLayoutId, null);
            // Whether host and port appear is fixed per adapter and passed to each new holder.
            AbstractListPreference.ViewHolder<Podmiot> viewHolder = new EntityViewHolder(mShowHostAndPort);
            viewHolder.SetViews(convertView);
            convertView.setTag(viewHolder);
        }

        // The tag is a plain Object, so the cast to the generic holder type is unchecked.
        @SuppressWarnings("unchecked") AbstractListPreference.ViewHolder<Podmiot> holder = (AbstractListPreference.ViewHolder<Podmiot>) convertView.getTag();
        holder.SetValues(mLayoutId, getItem(position), position);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Drop-down rows reuse getView, so they share its layout and holder logic.
        return getView(position, convertView, parent);
    }
}
