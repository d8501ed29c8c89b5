/*
 * Binds one partner status row of a list preference: SetViews caches the three row widgets once,
 * and SetValues, called afterwards for each item, fills them from a StatusKontrahenta.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;

public class PartnerStatusViewHolder implements AbstractListPreference.ViewHolder<StatusKontrahenta> {
    private TextView mNazwaKontrahenta;
    private TextView mStatusInfo;
    private ImageView mImage;

    @Override
    public void SetValues(int layoutId, StatusKontrahenta statusKontrahenta, int actualPosition) {
        mNazwaKontrahenta.setText(statusKontrahenta.mPartner.mSymbol);
        // A successful status hides the description and shows the check icon; otherwise the
        // description from mStatus is shown next to the warning icon, so a reused row never keeps
        // the other state's visibility.
        if (statusKontrahenta.isSuccess()) {
            mStatusInfo.setVisibility(View.GONE);
            mImage.setImageResource(R.drawable.ic_check_circle_black_36dp);
        } else {
            mStatusInfo.setVisibility(View.VISIBLE);
            mStatusInfo.setText(statusKontrahenta.mStatus.getOpis());
            mImage.setImageResource(R.drawable.ic_warning_black_36dp);
        }
    }

    @Override
    public void SetViews(View v) {
        mNazwaKontrahenta = (TextView) v.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = (TextView) v.findViewById(R.id.LI_status_info);
        mImage = (ImageView) v.findViewById(R.id.ITEM_CPL_image);
    }
}
