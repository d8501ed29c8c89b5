/*
 * Inventory position row binder that adds an optional target quantity line to the base holder's
 * fields, shown only when the field set requests the GM quantity.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PozycjaInwViewHolder extends BasePositionViewHolder {
    private TextView mTitleIloscGm;
    private TextView mIloscGm;

    @Override
    public void SetViews(View v) {
        super.SetViews(v);
        mIloscGm = (TextView) v.findViewById(R.id.LI_pozycja_ilosc_gm);
        mTitleIloscGm = (TextView) v.findViewById(R.id.tv_title_ilosc_gm);
    }

    @Override
    public void SetValues(int layoutId, PozycjaDokumentu pozycjaDokumentu, int actualPosition,
                          PositionListFields fieldsToDisplay, StawkaVat stawkaVat) {
        super.SetValues(layoutId, pozycjaDokumentu, actualPosition, fieldsToDisplay, stawkaVat);
        // The value and its title are toggled together, so a recycled row never keeps a label
        // without its value.
        if (fieldsToDisplay.mGmQuantity) {
            mIloscGm.setVisibility(View.VISIBLE);
            mTitleIloscGm.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append(ConversionUtils.quantityToString(pozycjaDokumentu.mIloscSgt.doubleValue()));
            sb.append(" ");
            sb.append(pozycjaDokumentu.mJm);
            // The scan-unit part is appended only when the scan unit differs from the base unit
            // (case-sensitive, and mJm must not be null); for instance 2 in unit op with scan unit
            // szt and a scan target of 24 gives text like "2 op / 24 szt", while equal units give
            // just "2 op".
            if (!pozycjaDokumentu.mJm.equals(pozycjaDokumentu.mJmSkan)) {
                sb.append(" / ");
                sb.append(ConversionUtils.quantityToString(
                        pozycjaDokumentu.getTargetQtyInScanUom().doubleValue()));
                sb.append(" ");
                sb.append(pozycjaDokumentu.mJmSkan);
            }
            mIloscGm.setText(sb.toString());
        } else {
            mIloscGm.setVisibility(View.GONE);
            mTitleIloscGm.setVisibility(View.GONE);
        }
    }
}
