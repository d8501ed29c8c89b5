/*
 * Adapts document positions for picking, like the plain position adapter but able to hide
 * completed positions and to colour rows by picking progress. Hiding is asked of a supplier on
 * every getView call, so toggling it takes effect on the next redraw. Hidden positions get an
 * empty tagless View, and the holder tag is what tells a placeholder from a full row, so each kind
 * of recycled view is reused only for its own kind. VAT rates are loaded once in the constructor
 * and matched by id per row.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.PositionListFields;

public class PozycjaKomplArrayAdapter extends ArrayAdapter<PozycjaDokumentu> {
    private final Activity mContext;
    private final List<PozycjaDokumentu> mList;
    private int mListItemLayout;
    private AbsListView mListView;
    private Delegates.Supplier<Boolean> mHideCompletedPositions;
    private PositionListFields mFieldsToDisplay;
    private Delegates.Supplier<PositionViewHolder> mVhFactory;
    private ArrayList<StawkaVat> mStawkiVat;
    private boolean mVerifyInventoryBalance;

    public PozycjaKomplArrayAdapter(SQLiteDatabase database, Activity context, List<PozycjaDokumentu> list,
                                    int listItemLayout, Delegates.Supplier<PositionViewHolder> vhFactory,
                                    AbsListView listView, PositionListFields fieldsToDisplay,
                                    Delegates.Supplier<Boolean> hideCompletedPositions, boolean verifyInventoryBalance) {
        super(context, R.layout.list_item_pozycja, list);
        mContext = context;
        mList = list;
        mListItemLayout = listItemLayout;
        mVhFactory = vhFactory;
        mListView = listView;
        mHideCompletedPositions = hideCompletedPositions;
        mFieldsToDisplay = fieldsToDisplay;
        mStawkiVat = new StawkiVatDao().getStawki(database);
        mVerifyInventoryBalance = verifyInventoryBalance;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PozycjaDokumentu pozycjaDokumentu = mList.get(position);
        // A hidden position still occupies its list slot, but as an empty view with no content.
        if (mHideCompletedPositions.get() && pozycjaDokumentu.isPickingComplete()) {
            // Completed positions are shown as empty placeholder views;
            // an existing placeholder is reused, otherwise a new one is created
            if (view == null || view.getTag() instanceof PositionViewHolder) {
                view = new View(mContext);
            }
            return view;
        }

        View rowView = view;
        // A recycled placeholder has no holder tag, so a full row is inflated instead of binding
        // into it.
        if (rowView == null || !(rowView.getTag() instanceof PositionViewHolder)) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mListItemLayout, null);
            PositionViewHolder viewHolder = mVhFactory.get();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        PositionViewHolder holder = (PositionViewHolder) rowView.getTag();
        StawkaVat stawkaVat = null;
        for (StawkaVat stawka : mStawkiVat) {
            if (stawka.mId == pozycjaDokumentu.mVatId) {
                stawkaVat = stawka;
                break;
            }
        }
        holder.SetValues(mListItemLayout, pozycjaDokumentu, position, mFieldsToDisplay, stawkaVat);

        // Colour priority: checked orange, then stock shortfall purple (scanned quantity times
        // conversion factor above stock minus reservation), then, only when GM quantity is
        // displayed, yellow while picking, red when the picked quantity is exceeded and green when
        // complete, and finally alternating grey by visible position number.
        int resColorId;
        if (mListView.isItemChecked(position)) {
            resColorId = R.color.orange_200;
        } else if (mVerifyInventoryBalance &&
                mFieldsToDisplay.mStock && pozycjaDokumentu.hasStock() &&
                !pozycjaDokumentu.isSingleUseService() &&
                pozycjaDokumentu.getIloscSkan().multiply(pozycjaDokumentu.getPrzelicznikSkan()).doubleValue() >
                        pozycjaDokumentu.mStan - pozycjaDokumentu.mRezerwacja) {
            resColorId = R.color.purple_200;
        } else if (mFieldsToDisplay.mGmQuantity && pozycjaDokumentu.isBeingPicked()) {
            resColorId = R.color.yellow_200;
        } else if (mFieldsToDisplay.mGmQuantity && pozycjaDokumentu.isPickingQtyExceeded()) {
            resColorId = R.color.red_200;
        } else if (mFieldsToDisplay.mGmQuantity && pozycjaDokumentu.isPickingComplete()) {
            resColorId = R.color.green_200;
        } else if (pozycjaDokumentu.mVisiblePositionNumber % 2 == 0) {
            resColorId = R.color.grey_50;
        } else {
            resColorId = R.color.grey_300;
        }
        View listItemFrame = rowView.findViewById(R.id.list_item_frame);
        // The frame turns black for a highlighted position while the body keeps the chosen colour.
        listItemFrame.setBackgroundResource(pozycjaDokumentu.mHighlighted ? R.color.black : resColorId);
        View listItemBody = rowView.findViewById(R.id.list_item_body);
        listItemBody.setBackgroundResource(resColorId);
        return rowView;
    }

}
