/*
 * Shows article rows from a cursor through the sliding window of its base class, with one of two
 * row layouts depending on whether a plus button is wanted. Rows are filled through a TowarDao and
 * drawn by a TowarViewHolder kept in each row's tag, and the background marks new, modified or
 * plain articles.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.util.Pools;

import java.util.LinkedList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.ArticleListFields;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;

public class EndlessArticleArrayAdapter extends EndlessArrayAdapter<Towar> {
    final ArticleListFields mExtraFieldsToDisplay;
    private TowaryParametry mArticleProperties;
    private TowarDao mDao;
    private Activity mContext;
    private int mLayoutId;

    public EndlessArticleArrayAdapter(Activity context, Cursor cursor, ArticleListFields articleField, boolean displayPlusButton, TowaryParametry articleProperties) {
        super(context, cursor, new LinkedList<>(), displayPlusButton ? R.layout.list_item_towar_with_plus_button : R.layout.list_item_towar, generateSimplePool());
        mArticleProperties = articleProperties;
        mExtraFieldsToDisplay = articleField;
        mDao = new TowarDao();
        mContext = context;
        mLayoutId = displayPlusButton ? R.layout.list_item_towar_with_plus_button : R.layout.list_item_towar;
        // Runs after mDao is set, because loading the first batch calls fillItemFromCursor.
        initializeList();
    }

    /**
     * 250 objects match the largest window: 200 kept items plus a 50-item batch loaded before
     * trimming.
     */
    private static Pools.SimplePool<Towar> generateSimplePool() {
        int capacity = 250;
        Pools.SimplePool<Towar> simplePool = new Pools.SimplePool<>(capacity);
        for (int i=0; i<capacity; i++) {
            simplePool.release(new Towar());
        }
        return simplePool;
    }

    @Override
    protected Towar fillItemFromCursor(Cursor cursor, Towar towar) {
        return mDao.fillArticleFromCursor(cursor, towar, 0, false);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if(convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(mLayoutId, null);
            TowarViewHolder viewHolder = new TowarViewHolder();
            viewHolder.SetViews(convertView);
            convertView.setTag(viewHolder);
        }

        TowarViewHolder holder = (TowarViewHolder) convertView.getTag();
        Towar towar = mDataList.get(position);
        // Passes the absolute cursor row, the window offset plus the list position.
        holder.SetValues(mLayoutId, towar, position + getFirstCursorIndex(), mExtraFieldsToDisplay, mArticleProperties);

        // A negative article id colors the row green and a modified article yellow; other rows
        // alternate two greys by list position.
        if (towar.mIdTowaru < 0) {
            convertView.setBackgroundResource(R.color.green);
        } else if (towar.mZmodyfikowany) {
            convertView.setBackgroundResource(R.color.yellow);
        } else {
            convertView.setBackgroundResource(((position % 2 == 1) ? R.color.grey_300 : R.color.grey_50));
        }

        if (mLayoutId == R.layout.list_item_towar_with_plus_button) {
            // A tap on the plus image is forwarded as a click on this row, which needs the parent
            // to be a ListView.
            convertView.findViewById(R.id.ITEM_CPL_image).setOnClickListener(v -> ((ListView)parent).performItemClick(v, position, 0));
        }

        return convertView;
    }
}
