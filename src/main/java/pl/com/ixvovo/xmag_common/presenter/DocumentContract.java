/*
 * Declares the two sides of a view–presenter pair for one open document: View receives refresh,
 * form and prompt requests, and Presenter takes position edits, barcode lookups, partner and
 * selection changes, inventory balance reads and sending. View is bound to its Presenter through
 * the BaseView<Presenter> type parameter and also extends MessagePlayer. Several presenter methods
 * return int codes, and showMessageByReturnCode takes an int. A decision the view has to make,
 * such as the stock prompt, comes back through a Delegates.Consumer callback instead of a return
 * value.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.DocumentVerificationResult;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.UserSelection;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.MessagePlayer;
import pl.com.ixvovo.xmag_common.model.asynctask.ArticleFindListener;

public interface DocumentContract {
    interface View extends BaseView<Presenter>, MessagePlayer {

        void openNewPositionForm(Towar towar);

        void refreshPozycjeListView(int position);

        void performForeignCodeAction(BarcodeInfo barcodeInfo);

        /**
         * The user's answer arrives through the Boolean consumer rather than as a return value, so
         * any code that depends on the choice has to run inside that callback.
         */
        void askUserToSendDocumentWhenStockExceeded(DocumentVerificationResult verificationResult, Delegates.Consumer<Boolean> callback);

        void notifyDocumentModification();

        void showDocumentsSentStatuses(List<? extends AbsDocument> successfulDocuments);

        /**
         * Passes the newly loaded document, the previous document and the extras Bundle together
         * in one call.
         */
        void notifyDocumentPreloaded(AbsDocument document, AbsDocument prevDocument, Bundle extras);
    }
    interface Presenter extends BasePresenter {
        int addPositionAndEnterForm(PozycjaDokumentu pozycja, Towar towar);

        int getCurrentPositionIndex();

        boolean isInventory();

        ArticleFindListener getEanFoundListener();

        AbsDocument getDocument();

        double getQuantityToAdd(BarcodeInfo barcodeInfo);

        PozycjaDokumentu getCurrentPosition();

        /**
         * Besides the index and quantity, takes separate flags for keeping the sign, checking
         * stock and copying the position, plus the serial/lot entries for the position, and
         * returns an int like the other add and process methods.
         */
        int addQuantityToExistingPositionsOrCopyPosition(int existingPositionIndex, double quantity,
                                                         Uom unit, boolean keepSign,
                                                         boolean shouldCheckStock,
                                                         BarcodeInfo barcodeInfo,
                                                         ArticleFindListener articleFindListener,
                                                         boolean shouldCopyPosition,
                                                         List<PozycjaPartia> positionSerialLotNumbers);

        void copyExistingPosition(PozycjaDokumentu existingPosition, double quantity,
                                  Uom unit, ArticleFindListener articleFindListener, BarcodeInfo barcodeInfo,
                                  List<PozycjaPartia> positionSerialLotNumbers);

        /**
         * Short overload taking only the barcode, unit and listener; the overload declared further
         * down also takes an explicit position index, quantity, stock-check flag and serial/lot
         * list.
         */
        int processEanIfAlreadyExists(BarcodeInfo barcodeInfo, Uom uom, ArticleFindListener articleFindListener);

        void setDefaultPartner(String partnerSymbol);

        int getStockIdForInventoryBalance();

        void readInventoryBalance();

        UserSelection getUserSelection();

        void setPartner(Kontrahent partner);

        boolean isPackageDescriptionSupported();

        void updateSelection();

        void setPositionsForEmptyInventory();

        void createArticleOnTheFly(BarcodeInfo barcodeInfo);

        void showMessageByReturnCode(int result);

        /**
         * Receives both the saved instance state Bundle and the launching Intent, leaving the
         * choice of source to the implementation.
         */
        void readDocument(Bundle savedInstanceState, Intent intent);

        void setCurrentPosition(int position);

        void sendCurrentDocumentIfOnline();

        int processEanIfAlreadyExists(int positionIndex, double quantity,
                                      Uom unit, BarcodeInfo barcodeInfo,
                                      ArticleFindListener articleFindListener,
                                      boolean shouldCheckStock,
                                      List<PozycjaPartia> positionSerialLotNumbers);

        void applyDefaultSelection(UserSelection userSelection);

        boolean positionExistsOnDocument(long articleId, long newPositionIdTowaru);

        void updatePartnerId(List<StatusKontrahenta> statusKontrahenta);

        void updateArticleIds(List<StatusTowaru> statusTowar);
    }
}
