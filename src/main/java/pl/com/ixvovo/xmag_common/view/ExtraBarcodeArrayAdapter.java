/*
 * Lists an article's extra barcodes from a given list, one row per Wielokod, with alternating grey
 * backgrounds. New rows get an ExtraBarcodeViewHolder in their tag, created with the flag that
 * decides whether the unit column is shown.
 */
package pl.com.ixvovo.xmag_common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;

public class ExtraBarcodeArrayAdapter extends ArrayAdapter<Wielokod> {
    private static final int mLayoutId = R.layout.list_item_extra_barcode;
    private final Context mContext;
    private final List<Wielokod> mList;
    private boolean mDisplayUom;

    public ExtraBarcodeArrayAdapter(final Context context, final List<Wielokod> list, final boolean displayUom) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
        mDisplayUom = displayUom;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            AbstractListPreference.ViewHolder<Wielokod> viewHolder = new ExtraBarcodeViewHolder(mDisplayUom);
            viewHolder.SetViews(convertView);
            convertView.setTag(viewHolder);
        }

        ExtraBarcodeViewHolder holder = (ExtraBarcodeViewHolder) convertView.getTag();
        // Reads from the list passed at construction, the same list given to the base adapter.
        Wielokod wielokod = mList.get(position);
        holder.SetValues(mLayoutId, wielokod, position);
        // Odd positions get the darker grey, even ones the lighter; it is set on every call since
        // rows are reused.
        convertView.setBackgroundResource(((position % 2 == 1) ? R.color.grey_300 : R.color.grey_50));
        return convertView;
    }
}
