/*
 * Contract for a position row binder: adapters call SetViews once on a newly inflated row, then
 * SetValues each time that row shows a position.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;

import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.model.PositionListFields;

public interface PositionViewHolder {
    void SetViews(View v);

    void SetValues(int layoutId, PozycjaDokumentu pozycjaDokumentu, int actualPosition,
                   PositionListFields fieldsToDisplay, StawkaVat stawkaVat);
}
