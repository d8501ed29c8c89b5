/*
 * Row holder for a StatusTowaru: it shows the article symbol with a check icon on success, or a
 * warning icon and the status description on failure.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.view.AbstractListPreference.ViewHolder;

public class ArticleStatusViewHolder implements ViewHolder<StatusTowaru> {

    private TextView mNazwaTowaru, mStatusInfo;
    private ImageView mImage;

    @Override
    public void SetValues(int layoutId, StatusTowaru statusTowar, int position) {
        mNazwaTowaru.setText(statusTowar.mTowar.mSymbol);

        // The info view is hidden on success and shown on failure, so a recycled row never keeps
        // an old message.
        if (statusTowar.isSuccess()) {
            mStatusInfo.setVisibility(View.GONE);
            mImage.setImageResource(R.drawable.ic_check_circle_black_36dp);;
        } else {
            mStatusInfo.setVisibility(View.VISIBLE);
            mStatusInfo.setText(statusTowar.mStatus.getOpis());
            mImage.setImageResource(R.drawable.ic_warning_black_36dp);
        }
    }

    @Override
    public void SetViews(View mainView) {
        mNazwaTowaru = mainView.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = mainView.findViewById(R.id.LI_status_info);
        mImage = mainView.findViewById(R.id.ITEM_CPL_image);
    }
}
