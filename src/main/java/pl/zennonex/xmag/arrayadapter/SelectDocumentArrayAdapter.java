/*
 * Shows documents for picking in a list, marking checked rows with an orange background and
 * leaving the others transparent. The constructor takes over the list view's item click listener:
 * in single-selection mode a click that checks a row clears every other check, and every click
 * triggers a redraw so backgrounds follow the checked state. selectDocument lets callers check a
 * document by name and bring it into view.
 */
package pl.zennonex.xmag.arrayadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.interfejsy.ViewHolder;
import pl.zennonex.xmag.viewholder.SelectDocumentViewHolder;

public class SelectDocumentArrayAdapter extends ArrayAdapter<Dokument> {

    private static final int mLayoutId = R.layout.list_item_document_to_select;
    private final Activity mContext;
    private final List<Dokument> mList;
    private AbsListView mListView;
    private boolean mMultipleSelection;
    private boolean mPokazujPolaWlasne;

    public SelectDocumentArrayAdapter(Activity context, List<Dokument> list, AbsListView listView, boolean multipleSelection, boolean pokazujPolaWlasne) {
        super(context, mLayoutId, list);
        mContext = context;
        mList = list;
        mListView = listView;
        mMultipleSelection = multipleSelection;

        // Replaces any item click listener previously set on this list view.
        mListView.setOnItemClickListener((av, v, pos, id) -> {

            if (!mMultipleSelection) {
                final boolean checked = mListView.isItemChecked(pos);
                // Only a click that leaves the row checked clears the others; unchecking a row
                // leaves the rest as they are.
                if (checked) {
                    for (int i = 0; i < mListView.getCount(); i++) {
                        if (i != pos) {
                            mListView.setItemChecked(i, false);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        });

        mPokazujPolaWlasne = pokazujPolaWlasne;
    }

    /**
     * Checks the first document whose mNazwa equals the name exactly and returns true, or returns
     * false when none matches; other checked rows are not cleared here.
     */
    public boolean selectDocument(String documentName) {
        int i = 0;
        for (Dokument dok : mList) {
            if (dok.mNazwa.equals(documentName)) {
                mListView.setItemChecked(i, true);
                // Within 20 rows of the first visible one the list scrolls smoothly, e.g. from 5
                // to 18; farther targets, such as 5 to 40, jump straight there.
                if (Math.abs(mListView.getFirstVisiblePosition() - i) <20) {
                    mListView.smoothScrollToPosition(i);
                } else {
                    mListView.setSelection(i);
                }
                notifyDataSetChanged();
                return true;
            }
            ++i;
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder<Dokument> vh;

        if (view == null) {
            view = mContext.getLayoutInflater().inflate(mLayoutId, null);
            // The custom-fields flag is fixed per holder at inflation, so it applies to every
            // later reuse of this row.
            vh = new SelectDocumentViewHolder(mPokazujPolaWlasne);
            vh.SetViews(view);
            view.setTag(vh);
        }

        if (mListView.isItemChecked(position)) {
            view.setBackgroundResource(R.color.orange_200);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        vh = (ViewHolder<Dokument>) view.getTag();
        vh.SetValues(mLayoutId,
                mList.get(position),
                position);

        return view;

    }

}
