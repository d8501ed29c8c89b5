/*
 * Shows partner rows from a cursor through the sliding window of its base class, filling pooled
 * Kontrahent objects with a KontrahentDao and drawing them with a KontrahentViewHolder kept in
 * each row's tag.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pools;

import java.util.LinkedList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;

public class EndlessPartnerArrayAdapter extends EndlessArrayAdapter<Kontrahent> {
    private KontrahentDao mDao;
    private Activity mContext;
    private int mLayoutId;

    public EndlessPartnerArrayAdapter(Activity context, Cursor cursor) {
        super(context, cursor, new LinkedList<>(), R.layout.list_item_kontrahent, generateSimplePool());
        mDao = new KontrahentDao();
        mContext = context;
        mLayoutId = R.layout.list_item_kontrahent;
        // Runs after mDao is set, because loading the first batch goes through fillItemFromCursor.
        initializeList();
    }

    private static Pools.SimplePool<Kontrahent> generateSimplePool() {
        // 250 pooled objects cover the largest window: 200 items plus one 50-item batch before
        // trimming.
        int capacity = 250;
        Pools.SimplePool<Kontrahent> simplePool = new Pools.SimplePool<>(capacity);
        for (int i=0; i<capacity; i++) {
            simplePool.release(new Kontrahent());
        }
        return simplePool;
    }

    @Override
    protected Kontrahent fillItemFromCursor(Cursor cursor, Kontrahent kontrahent) {
        return mDao.fillPartnerFromCriterionCursor(cursor, kontrahent);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            // Views are inflated and bound only for new rows; reused rows already carry their
            // holder in the tag.
            convertView = mContext.getLayoutInflater().inflate(mLayoutId, null);
            KontrahentViewHolder viewHolder = new KontrahentViewHolder();
            viewHolder.SetViews(convertView);
            convertView.setTag(viewHolder);
        }

        KontrahentViewHolder holder = (KontrahentViewHolder) convertView.getTag();
        Kontrahent kontrahent = mDataList.get(position);
        // Passes the absolute cursor row, the window offset plus the list position.
        holder.SetValues(mLayoutId, kontrahent, getFirstCursorIndex() + position);

        // A negative id colors the row green; other rows alternate two greys by list position.
        if (kontrahent.mIdSgt < 0) {
            convertView.setBackgroundResource(R.color.green);
        } else {
            convertView.setBackgroundResource(((position % 2 == 1) ? R.color.grey_300 : R.color.grey_50));
        }

        return convertView;
    }
}
