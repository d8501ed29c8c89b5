/*
 * Shows documents in a checkable list and lets the user pick them by tapping a row or by passing a
 * name to selectDocument. Documents whose source or target stock the user may not operate on are
 * refused. The constructor installs a click listener on the given list view, so each adapter is
 * tied to exactly one list view. Both the tap path and selectDocument call checkStockPermission
 * and, on denial, leave the row unchecked and show a toast naming the stock. Checked state is kept
 * by the list view, not by the adapter, and getView reads it to colour rows, so each change ends
 * with notifyDataSetChanged.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;

public class SelectDocumentArrayAdapter extends ArrayAdapter<AbsDocument> {

	/**
	 * Read only when getView creates a new row holder, so it decides whether extra fields appear
	 * in every row built from then on.
	 */
	private boolean mPokazujPolaWlasne;
	private static final int layoutId = R.layout.list_item_document_to_select; 
    private final Activity mContext;
    private final Authorizations mAuth;
    /**
     * The same list handed to the superclass; positions reported by the list view are used
     * directly as indexes into it.
     */
    private final List<AbsDocument> mList;
    private List<Magazyn> mStocks;
    private AbsListView mListView;
    private boolean mMultipleSelection;

    public SelectDocumentArrayAdapter(Activity context, List<AbsDocument> list, AbsListView listView, boolean multipleSelection, boolean pokazujPolaWlasne, Authorizations auth, List<Magazyn> stocks) {
        super(context, layoutId, list);
        mStocks     = stocks;
        mAuth       = auth;
        mContext    = context;
        mList       = list;
        mListView   = listView;
        mMultipleSelection = multipleSelection;
        // In single selection mode the other rows are cleared before the permission check runs, so
        // a tapped document that is denied leaves no row checked at all.
        mListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            if (!mMultipleSelection) {
                if (mListView.isItemChecked(position)) {
                    for (int i = 0; i < mListView.getCount(); i++) {
                        if (i != position)
                            mListView.setItemChecked(i, false);
                    }
                }
            }
            int err = checkStockPermission(mList.get(position));
            if (err != 0) {
                clickedView.setSelected(false);
                mListView.setItemChecked(position, false);
                displayStockPermissionDeniedMessage(err);
            }
            // Without this the orange background drawn in getView would not follow the new checked
            // state until the list next redrew itself.
            notifyDataSetChanged();
        } );
        mPokazujPolaWlasne = pokazujPolaWlasne;
    }

    /**
     * Sprawdza uprawnienia do operowania na magazynie
     * @return 0 ok; w przeciwnym razie id magazynu, do ktorego nie ma uprawnien
     */
    private int checkStockPermission(AbsDocument doc) {
        // Returns 0 when allowed, otherwise the id of the first stock that failed. Example: mMag 3
        // allowed and mMagDocelowy 7 not allowed gives 7; mMag 3 allowed with mMagDocelowy 0 gives
        // 0.
        int result = doc.mMag;
        boolean hasPermission = mAuth.canOperateOnStock(doc.mMag);
        if (hasPermission) {
            // jesli jest uprawnienie na mag. zrodlowy, to sprawdz docelowy
            if (doc.mMagDocelowy != 0) {
                result = doc.mMagDocelowy;
                hasPermission = mAuth.canOperateOnStock(doc.mMagDocelowy);
            } else
                hasPermission = true;
        }
        return hasPermission ? 0 : result;
    }

    private void displayStockPermissionDeniedMessage(int stock) {
        String nazwaMagazynu = "";
        // Linear search of the stock list by id; if no stock matches, the message is formatted
        // with an empty name.
        for (Magazyn m : mStocks)
            if (m.mId == stock) {
                nazwaMagazynu = m.mNazwa;
                break;
            }
        Toast.makeText(mContext, mContext.getString(R.string.permission_denied_for_stock, nazwaMagazynu),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets every row's checked state directly, without the permission check made on tap; row
     * backgrounds change on the next getView.
     */
    public void toggleSelectAll(boolean select) {
        for (int i = 0; i < mListView.getCount(); i++)
            mListView.setItemChecked(i, select);
    }

    public boolean selectDocument(String symbolNumer) {
        int index = 0;
        for (AbsDocument doc : mList) {
            // Matches either the document name or the value of its first extra field. The list is
            // scanned in order and the first match wins.
            if (doc.mNazwa.equals(symbolNumer) || (!doc.getPolaDodatkowe().isEmpty() && doc.getPolaDodatkowe().get(0).mWartosc.equals(symbolNumer))) {
                int err = checkStockPermission(doc);
                if (err != 0) {
                    displayStockPermissionDeniedMessage(err);
                    return false;
                }
                mListView.setItemChecked(index, true);
                // Rows fewer than 20 positions away from the first visible one are scrolled to
                // smoothly; farther rows are jumped to. Example: first visible 5, index 30 gives a
                // distance of 25, so setSelection is used.
                if (Math.abs(mListView.getFirstVisiblePosition() - index) < 20)
                    mListView.smoothScrollToPosition(index);
                else
                    mListView.setSelection(index);
                notifyDataSetChanged();
                return true;
            }
            index ++;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(layoutId, null);
            AbstractListPreference.ViewHolder<AbsDocument> viewHolder = new SelectDocumentViewHolder(mPokazujPolaWlasne);
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        // Recycled rows may carry the colour of another position, so the background is set in both
        // branches.
        if (mListView.isItemChecked(position))
            rowView.setBackgroundResource(R.color.orange_200);
        else
            rowView.setBackgroundColor(0);

        AbstractListPreference.ViewHolder<AbsDocument> viewHolder = (AbstractListPreference.ViewHolder<AbsDocument>) rowView.getTag();
        viewHolder.SetValues(layoutId, mList.get(position), position);
        return rowView;
    }
}
