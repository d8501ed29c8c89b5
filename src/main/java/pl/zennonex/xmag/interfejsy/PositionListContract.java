/*
 * Connects a document's position list to its presenter, which opens positions, the camera and
 * article search, creates and saves positions, sorts by column and is told of edits. The view asks
 * for package descriptions and quantities through dialogs that answer through listener callbacks,
 * and refreshes the list at a given position.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dialog.DialogPackageDescription;
import pl.zennonex.xmag.dialog.DialogQuantity;
import pl.zennonex.xmag.prefs.PositionListFields;

public interface PositionListContract {
    interface View extends BaseView<Presenter> {
        /**
         * Opens the package dialog for one package index with default quantity, dimension and
         * description; the answer returns through the listener, not a return value.
         */
        void displayDialogPackageDescription(int packageIndex, DialogPackageDescription.DialogPackageDescriptionListener listener, double defaultPackageQty, String defaultPackageDimension, String defaultPackageDescription);
        void displayDialogQuantity(int quantity, DialogQuantity.DialogQuantityListener listener, double defaultPackageCapacity, boolean displayPackageCapacity, String symbolSztuk);
        void refreshListView(int position);
    }
    interface Presenter extends BasePresenter{
        void displayPosition(int position);
        void displayCamera();
        void saveDocument(boolean showMessage);
        void createPosition();
        void displayArticles(ArticleCriterion articleCriterion, boolean hideScannerForManualFind);
        Dokument getDocument();
        PositionListFields getListFieldsToDisplay();
        boolean sort(int column);
        void notifyDocumentModification();
        View getView();
        SchematyProto.TowaryParametry getArticleProperties();
    }
    /**
     * Integer codes for list columns: base fields use 600 to 606, extra fields 800 to 803 and the
     * position field 1000, so every code is distinct.
     */
    interface ColumnId {
        int SYMBOL = 600;
        int NAZWA = 601;
        int EAN = 602;
        int ILOSC = 603;
        /**
         * CENA is 605 and WARTOSC 604, so codes do not follow declaration order; compare them by
         * name, not by position.
         */
        int CENA = 605;
        int WARTOSC = 604;
        int DATA = 606;
        int POLE1 = 800;
        int POLE2 = 801;
        int POLE3 = 802;
        int POLE4 = 803;
        int POZ_POLE1 = 1000;
    }
}
