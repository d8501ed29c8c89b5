/*
 * Basic position row binder: the base holder fills the shared fields and this class adds the
 * position value, read from getWartosc and formatted as an editable price.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class PozycjaViewHolder extends BasePositionViewHolder {
    private TextView mWartosc;

    @Override
    public void SetViews(View v) {
        // The base class binds its widgets first, and SetValues below relies on mWartosc having
        // been found here, so SetViews must run before any SetValues call.
        super.SetViews(v);
        mWartosc = (TextView) v.findViewById(R.id.LI_pozycja_wartosc);
    }

    @Override
    public void SetValues(int layoutId, PozycjaDokumentu pozycjaDokumentu, int actualPosition,
                          PositionListFields fieldsToDisplay, StawkaVat stawkaVat) {
        super.SetValues(layoutId, pozycjaDokumentu, actualPosition, fieldsToDisplay, stawkaVat);
        mWartosc.setText(ConversionUtils.priceToEditableString(pozycjaDokumentu.getWartosc().doubleValue()));

    }
}
