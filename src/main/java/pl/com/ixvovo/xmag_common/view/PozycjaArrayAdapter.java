/*
 * Adapts a list of document positions to a list view, creating a row view and its holder from the
 * supplied factory only when no recycled view is given. VAT rates are read once from the database
 * in the constructor and matched to each position by id when the row is bound. After the holder
 * fills the row, a background colour is chosen by priority: checked item, stock shortfall, then
 * alternating grey by visible position number.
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

public class PozycjaArrayAdapter extends ArrayAdapter<PozycjaDokumentu> {
    private final Activity mContext;
    private final List<PozycjaDokumentu> mList;
    private int mListItemLayout;
    private AbsListView mListView;
    private PositionListFields mFieldsToDisplay;
    private Delegates.Supplier<PositionViewHolder> mVhFactory;
    private ArrayList<StawkaVat> mStawkiVat;
    private boolean mVerifyInventoryBalance;

    public PozycjaArrayAdapter(SQLiteDatabase database, Activity context, List<PozycjaDokumentu> list,
                               int listItemLayout, Delegates.Supplier<PositionViewHolder> vhFactory,
                               AbsListView listView, PositionListFields fieldsToDisplay,
                               boolean verifyInventoryBalance) {
        super(context, R.layout.list_item_pozycja, list);
        mContext = context;
        mList = list;
        mListItemLayout = listItemLayout;
        mVhFactory = vhFactory;
        mListView = listView;
        mFieldsToDisplay = fieldsToDisplay;
        // The rate list is loaded only here, so rates changed in the database later are not seen
        // by this adapter instance.
        mStawkiVat = new StawkiVatDao().getStawki(database);
        mVerifyInventoryBalance = verifyInventoryBalance;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            rowView = inflater.inflate(mListItemLayout, null);
            PositionViewHolder viewHolder = mVhFactory.get();
            viewHolder.SetViews(rowView);
            rowView.setTag(viewHolder);
        }
        PositionViewHolder holder = (PositionViewHolder) rowView.getTag();
        PozycjaDokumentu pozycjaDokumentu = mList.get(position);
        StawkaVat stawkaVat = null;
        // Linear search by id; when no rate matches, stawkaVat stays null and the holder must
        // accept null.
        for (StawkaVat stawka : mStawkiVat) {
            if (stawka.mId == pozycjaDokumentu.mVatId) {
                stawkaVat = stawka;
                break;
            }
        }
        // The layout id is passed as the layoutId argument.
        holder.SetValues(mListItemLayout, pozycjaDokumentu, position, mFieldsToDisplay, stawkaVat);

        int resColorId;
        // Example for the shortfall branch: 3 scanned units with a conversion factor of 2 give 6,
        // which exceeds stock 10 minus reservation 5, so the row turns purple; it applies only
        // when verification is on, stock is displayed, the position has stock and is not a
        // single-use service.
        if (mListView.isItemChecked(position)) {
            resColorId = R.color.orange_200;
        } else if (mVerifyInventoryBalance &&
                mFieldsToDisplay.mStock && pozycjaDokumentu.hasStock() &&
                !pozycjaDokumentu.isSingleUseService() &&
                pozycjaDokumentu.getIloscSkan().multiply(pozycjaDokumentu.getPrzelicznikSkan()).doubleValue() >
                        pozycjaDokumentu.mStan - pozycjaDokumentu.mRezerwacja) {
            resColorId = R.color.purple_200;
        } else if (pozycjaDokumentu.mVisiblePositionNumber % 2 == 0) {
            resColorId = R.color.grey_50;
        } else {
            resColorId = R.color.grey_300;
        }
        View listItemFrame = rowView.findViewById(R.id.list_item_frame);
        // A highlighted position gets a black frame while the body keeps the status colour, so
        // highlighting never hides the status.
        listItemFrame.setBackgroundResource(pozycjaDokumentu.mHighlighted ? R.color.black : resColorId);
        View listItemBody = rowView.findViewById(R.id.list_item_body);
        listItemBody.setBackgroundResource(resColorId);
        return rowView;
    }

}
