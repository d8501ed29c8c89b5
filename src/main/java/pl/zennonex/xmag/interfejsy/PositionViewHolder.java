/*
 * Binds a row's views through SetViews, then fills them through SetValues from the index, the
 * position, the digits the index needs, the fields to show and the VAT rate.
 */
package pl.zennonex.xmag.interfejsy;

import android.view.View;

import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.prefs.PositionListFields;

public interface PositionViewHolder {
    void SetViews(View view);
    void SetValues(int position, PozycjaDokumentu pozycjaDokumentu, int howManyDigitsNeededForListIndex, PositionListFields fieldsToDisplay, StawkaVat vatRate);
}
