/*
 * Edits one Kontrahent: the presenter holds and saves it, and the view gets the resulting object
 * through onPartnerChangesApplied.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.database.Kontrahent;

public interface PartnerContract {
    interface View extends BaseView<Presenter> {
        void onPartnerChangesApplied(Kontrahent k);
    }
    interface Presenter extends BasePresenter{
        void setPartner(Kontrahent k);
        Kontrahent getPartner();
        void saveCurrentPartner();
    }
}
