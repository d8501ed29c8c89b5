/*
 * Links a document screen to a presenter holding the Dokument and a default Kontrahent, which can
 * send the document and read stock balance; the view refreshes positions at an index.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;

public interface DocumentContract {
    interface View extends BaseView<Presenter> {
        void refreshPozycjeListView(int position);
    }
    interface Presenter extends BasePresenter {
        void sendCurrentDocumentIfOnline();
        Dokument getDocument();
        Kontrahent getDefaultPartner();
        void readInventoryBalance();
    }
}
