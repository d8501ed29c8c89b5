/*
 * Defines how the position-list screen is split into three roles. The presenter supplies settings,
 * database, authorizations, article data and sorting. The list view shows the quantity and
 * package-description dialogs and redraws the list. The main view owns the current document and
 * saves it, creates and displays positions, and opens camera, barcode and article screens.
 * ColumnId gives the integer ids that the presenter's sort maps to comparators.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.PositionListFields;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPackageDescription;
import pl.com.ixvovo.xmag_common.view.dialog.DialogQuantity;

public interface PositionListContract {

    interface Presenter extends BasePresenter {

        View getView();
        /**
         * Returns whether fieldId named a sortable column; PositionListPresenter returns false and
         * leaves the list untouched when no comparator matches.
         */
        boolean sort(final int fieldId);
        TowaryParametry getArticleProperties();
        PositionListFields getListFieldsToDisplay();
        SQLiteDatabase getReadableDb();
        DbSettingsProvider getDbSettings();
        int getErpType();
        boolean isInventory();
        Authorizations getAuthorizations();
        MainView getMainView();
        boolean hasArticleCodes(int articleId);
        /**
         * PositionListPresenter returns only the configured package names that are non-empty, in
         * parameter order, so the list may be empty.
         */
        List<String> getPackages();
    }

    interface View extends BaseView<PositionListContract.Presenter> {

        /**
         * The batches list is handed to the quantity dialog along with the article name, unit and
         * parent quantity and unit.
         */
        void displayDialogQuantity(int positionIndex, DialogQuantity.DialogQuantityListener listener, double quantity, boolean addNotEdit, String articleName,
                                   Uom unit, double parentQuantity, String parentUnitName, boolean isPickingDialog, List<PozycjaPartia> lots);

        void displayDialogPackageDescription(int positionIndex, DialogPackageDescription.DialogPackageDescriptionListener listener,
                                             double currentQuantity, String articleName, String parentUnitName);

        /**
         * PositionListPresenter passes -1 here after sorting.
         */
        void refreshListView(int firstVisiblePosition);
    }

    interface MainView extends MessageDisplay {
        AbsDocument getDocument();
        void saveDocument(boolean triggeredByCustomer);
        void notifyDocumentModification();
        void createPosition();
        void displayPosition(int position, boolean isNew);
        void displayCamera();
        void displayBarcodeDialog();
        void setCurrentDialog(Dialog dialog);
        void displayArticles(ArticleCriterion articleCriterion, boolean runSoundWhenFound);
    }

    /**
     * Ids fall in three ranges: 600s for base columns, 800s for the four additional article fields
     * and 1000 for the position field. DATA and REFERENCJA have no comparator in
     * PositionListPresenter, so sorting by them returns false.
     */
    interface ColumnId {
        int SYMBOL = 600;
        int NAZWA = 601;
        int EAN = 602;
        int ILOSC = 603;
        int WARTOSC = 604;
        int CENA = 605;
        int DATA = 606;
        int REFERENCJA = 607;
        int POLE1 = 800;
        int POLE2 = 801;
        int POLE3 = 802;
        int POLE4 = 803;
        int POZ_POLE1 = 1000;
    }
}
