/*
 * Invoice position row binder: the base holder fills the shared fields, then this class adds the
 * position value and its VAT rate, both formatted as editable prices.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PozycjaFakturyViewHolder extends BasePositionViewHolder {
    private TextView mWartosc;
    private TextView mStawkaVat;


    @Override
    public void SetViews(View v) {
        // Calling super first lets the base holder bind its own widgets before this class looks up
        // its two extra fields.
        super.SetViews(v);
        mStawkaVat = (TextView) v.findViewById(R.id.LI_pozycja_stawka_vat);
        mWartosc = (TextView) v.findViewById(R.id.LI_pozycja_wartosc);
    }

    @Override
    public void SetValues(int layoutId, PozycjaDokumentu pozycjaDokumentu, int actualPosition,
                          PositionListFields fieldsToDisplay, StawkaVat stawkaVat) {
        super.SetValues(layoutId, pozycjaDokumentu, actualPosition, fieldsToDisplay, stawkaVat);
        mWartosc.setText(ConversionUtils.priceToEditableString(pozycjaDokumentu.getWartosc().doubleValue()));
        // stawkaVat is null when the adapter found no rate with the position's VAT id;
        // setText(null) then leaves the field empty.
        mStawkaVat.setText(stawkaVat == null ? null : ConversionUtils.priceToEditableString(stawkaVat.mStawka));

    }
}
