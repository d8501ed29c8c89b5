/*
 * Adapts a list of documents for a ListView and shows only those that match the current mode. In
 * recycle-bin mode only documents with the deletion flag appear; otherwise only documents without
 * it appear. Matching rows are inflated with a ViewHolder from the factory, which is stored in the
 * view's tag and filled through SetValues. Rows that do not match become empty untagged Views.
 */
package pl.com.ixvovo.xmag_common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.Delegates;

public class DokumentArrayAdapter extends ArrayAdapter<AbsDocument> {
    private final Activity mContext;
    private final List<AbsDocument> mList;
    private final int mLayoutId;
    private final ListView mListView;
    private final Delegates.Supplier<Boolean> mIsRecycleBinMode;
    private Delegates.Supplier<AbstractListPreference.ViewHolder> mVhFactory;

    public DokumentArrayAdapter(Activity context, List<AbsDocument> dokumentList, int layoutId, Delegates.Supplier<AbstractListPreference.ViewHolder> vhFactory, ListView listView, Delegates.Supplier<Boolean> isRecycleBinMode) {
        super(context, layoutId, dokumentList);
        this.mContext = context;
        this.mList = dokumentList;
        this.mLayoutId = layoutId;
        mVhFactory = vhFactory;
        mListView = listView;
        mIsRecycleBinMode = isRecycleBinMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AbsDocument o = mList.get(position);
        // A row is shown when the mode and the deletion flag agree: both true in the bin, both
        // false outside it.
        if (mIsRecycleBinMode.get() && o.hasDeletionFlag() || !mIsRecycleBinMode.get() && !o.hasDeletionFlag()) {
            // A convertView without a tag is an empty placeholder from the else-branch, so it
            // cannot be reused as a row and a new one is inflated.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflator = mContext.getLayoutInflater();
                view = inflator.inflate(mLayoutId, null);
                AbstractListPreference.ViewHolder hO = mVhFactory.get();
                hO.SetViews(view);
                view.setTag(hO);
            } else {
                view = convertView;
            }

            // The ListView's checked state takes precedence over the striping.
            if (mListView.isItemChecked(position))
                view.setBackgroundResource(R.color.orange_200_transparent);
            else
                view.setBackgroundResource(o.mVisiblePositionNumber % 2 == 0 ? R.color.grey_50_transparent : R.color.grey_300_transparent);

            AbstractListPreference.ViewHolder holder = (AbstractListPreference.ViewHolder) view.getTag();
            holder.SetValues(mLayoutId, o, position);
        } else {
            // An existing placeholder is reused. A tagged row view is never returned here, so a
            // hidden document does not show stale content.
            if (convertView != null && convertView.getTag() == null)
                return convertView;
            // This View has no tag, so when it later comes back as a convertView for a visible
            // document, that row is inflated fresh.
            view = new View(mContext);
        }
        return view;
    }
}
