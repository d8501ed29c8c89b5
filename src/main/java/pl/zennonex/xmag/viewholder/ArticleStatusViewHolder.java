/*
 * Binds one StatusTowaru to a row that shows the article's symbol and an outcome icon. SetViews
 * must run first, because it looks up the three views that SetValues then writes. On success the
 * status text is hidden and a check icon is shown; otherwise the status description appears next
 * to a warning icon.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.StatusTowaru;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class ArticleStatusViewHolder implements ViewHolder<StatusTowaru> {
    private TextView mNazwaTowaru;
    private TextView mStatusInfo;
    private ImageView mImage;

    @Override
    public void SetValues(int layoutId, StatusTowaru dokument, int parent) {
        mNazwaTowaru.setText(dokument.mTowar.mSymbol);
        // Both branches set the description's visibility, so a later SetValues call never keeps
        // text shown by an earlier one.
        if (dokument.isSuccess()) {
            mStatusInfo.setVisibility(View.GONE);
            mImage.setImageResource(R.drawable.ic_check_circle_black_36dp);
        } else {
            mStatusInfo.setVisibility(View.VISIBLE);
            mStatusInfo.setText(dokument.mStatus.opis);
            mImage.setImageResource(R.drawable.ic_warning_black_36dp);

        }
    }

    @Override
    public void SetViews(View parentView) {
        mNazwaTowaru = parentView.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = parentView.findViewById(R.id.LI_status_info);
        mImage = parentView.findViewById(R.id.ITEM_CPL_image);
    }
}
