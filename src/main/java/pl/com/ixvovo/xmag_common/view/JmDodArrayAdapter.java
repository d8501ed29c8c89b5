/*
 * Lists additional units of measure from a given list, one row per JednostkaDodatkowa, with
 * alternating grey backgrounds. New rows get a JmDodViewHolder in their tag that is reused when
 * the row is recycled.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;

public class JmDodArrayAdapter extends ArrayAdapter<JednostkaDodatkowa> {
    private static final int mLayoutId = R.layout.list_item_jm_dod;
    private final Context mContext;
    private final List<JednostkaDodatkowa> mList;

    public JmDodArrayAdapter(final Context context, final List<JednostkaDodatkowa> list) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            // Inflated without a parent, so layout parameters from the row's root element are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            AbstractListPreference.ViewHolder<JednostkaDodatkowa> viewHolder = new JmDodViewHolder();
            viewHolder.SetViews(convertView);
            convertView.setTag(viewHolder);
        }

        JmDodViewHolder holder = (JmDodViewHolder) convertView.getTag();
        JednostkaDodatkowa jmDod = mList.get(position);
        holder.SetValues(mLayoutId, jmDod, position);
        // The background is set on every call because a recycled row may carry another position's
        // color.
        convertView.setBackgroundResource(((position % 2 == 1) ? R.color.grey_300 : R.color.grey_50));
        return convertView;
    }
}
