/*
 * Lists entities in rows built from list_item_entity, reusing recycled rows through a view holder
 * stored in the row tag. Each newly inflated row gets its own EntityViewHolder created with false,
 * and every call to getView rebinds that holder to the entity at the requested position.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;

public class SelectEntityArrayAdapter extends ArrayAdapter<Podmiot> {

    private final Activity mContext;
    private final List<Podmiot> mList;
    private static final int mLayoutId = R.layout.list_item_entity;

    public SelectEntityArrayAdapter(Activity context, List<Podmiot> list) {
        super(context, mLayoutId, list);
        mContext = context;
        mList    = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // The holder is built and bound to its views only once per inflated row; recycled rows
        // reuse it through the tag.
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mLayoutId, null);
            AbstractListPreference.ViewHolder<Podmiot> viewHolder = new EntityViewHolder(false);
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        // The cast is unchecked and relies on every row coming from the branch above.
        AbstractListPreference.ViewHolder<Podmiot> viewHolder = (AbstractListPreference.ViewHolder<Podmiot>) rowView.getTag();
        viewHolder.SetValues(mLayoutId, mList.get(position), position);
        return rowView;
    }
}
