/*
 * Declares the partner edit contract. The presenter holds the partner being edited, saves it and
 * lists partner types; the view shows field validation errors and is told when changes were
 * applied and whether they were an edit.
 */
package pl.com.ixvovo.xmag_common.presenter;

import pl.com.ixvovo.xmag_common.dataobject.PartnerType;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;

public interface PartnerContract {
    interface View extends MessageDisplay {
        void setErrorOnField(String field, String errorText);

        void onPartnerChangesApplied(Kontrahent partner, boolean isEditing);
    }

    interface Presenter extends BasePresenter{
        void setPartner(Kontrahent partner);
        Kontrahent getPartner();
        void saveCurrentPartner();
        PartnerType[] getPartnerTypes();
    }
}
