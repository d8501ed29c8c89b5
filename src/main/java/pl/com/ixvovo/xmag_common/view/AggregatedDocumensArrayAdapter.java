/*
 * Adapter that shows DocumentArticleSum rows in a list view. Each row is inflated once and given
 * an AggregatedDocumentViewHolder that fills it for each position. After binding, a row whose
 * position is checked in the given list view is painted orange.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.view.AbstractListPreference.ViewHolder;

public class AggregatedDocumensArrayAdapter extends ArrayAdapter<DocumentArticleSum> {

    private static final int mLayoutId = R.layout.list_item_aggregated_document;
    private final Activity mContext;
    private final List<DocumentArticleSum> mList;
    /**
     * Used only to ask which positions are checked, so the adapter needs the list view it serves.
     */
    private final AbsListView mListView;

    public AggregatedDocumensArrayAdapter(Activity context, List<DocumentArticleSum> list, AbsListView listView) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
        mListView = listView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        // Only new rows are inflated and given a holder. Recycled rows reuse the holder stored in
        // their tag.
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mLayoutId, null);
            ViewHolder<DocumentArticleSum> vholder = new AggregatedDocumentViewHolder();
            (vholder).SetViews(rowView);
            rowView.setTag(vholder);
        }

        @SuppressWarnings("unchecked")
        ViewHolder<DocumentArticleSum> holder = (ViewHolder<DocumentArticleSum>) rowView
                .getTag();
        // SetValues also resets the row's background from the picking status, which clears the
        // orange from a recycled row. The checked test must therefore come after it.
        holder.SetValues(mLayoutId, mList.get(position), position);
        if (mListView.isItemChecked(position))
            rowView.setBackgroundResource(R.color.orange_200);
        return rowView;
    }
}
