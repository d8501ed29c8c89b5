/*
 * Lists Kontrahent records: the presenter returns them as a list and opens one, while the view
 * refreshes from a database Cursor.
 */
package pl.zennonex.xmag.interfejsy;

import android.database.Cursor;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Kontrahent;

public interface PartnerListContract {
    interface View extends BaseView<Presenter> {
        void refreshData(Cursor cursor);
    }
    interface Presenter extends BasePresenter {
        ArrayList<Kontrahent> getPartners();
        void enterPartner(Kontrahent k);
    }
}
