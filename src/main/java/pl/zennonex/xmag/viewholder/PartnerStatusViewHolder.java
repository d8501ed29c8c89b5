/*
 * Shows the result for one StatusKontrahenta: the partner's symbol with a check icon on success,
 * or the status description with a warning icon otherwise. It uses the row ids LI_dokument_nazwa,
 * LI_status_info and ITEM_CPL_image, which are found in SetViews; SetViews must run before
 * SetValues.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.StatusKontrahenta;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class PartnerStatusViewHolder implements ViewHolder<StatusKontrahenta> {
    private TextView mNazwaKontrahenta;
    private TextView mStatusInfo;
    private ImageView mImage;

    @Override
    public void SetValues(int layoutId, StatusKontrahenta dokument, int parent) {
        mNazwaKontrahenta.setText(dokument.mPartner.mSymbol);
        // Each branch sets the description's visibility, so repeated SetValues calls never leave a
        // stale message showing.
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
        mNazwaKontrahenta = parentView.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = parentView.findViewById(R.id.LI_status_info);
        mImage = parentView.findViewById(R.id.ITEM_CPL_image);
    }
}
