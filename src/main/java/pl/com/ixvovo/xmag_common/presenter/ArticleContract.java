/*
 * Defines the contract between an article editing screen and its presenter. The view only adds a
 * way to mark a field as invalid, while the presenter covers preparing a new article from a
 * scanned code, editing, saving after a conflict check, deleting after a document check, printing,
 * and supplying lookup lists such as units, groups, VAT rates and stock names. The presenter also
 * takes on the extra-unit operations of ExtraUnitsContract.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;

public interface ArticleContract {

    interface View extends BaseView<Presenter> {

        void setErrorOnField(String field, String value);
    }

    /**
     * This fixed label is shared through the interface, so every implementation sees the same
     * string.
     */
    String BASE_UOM_SELECTION = "[ jednostka podstawowa ]";

    interface Presenter extends BasePresenter, ExtraUnitsContract.Presenter {

        SQLiteDatabase getWritableDb();

        void prepareArticleToCreate(String scannedCode);

        void displayExtraUnits();

        void displayExtraCodes();

        void printArticle(Towar t);

        Towar getArticle();

        ArrayList<String> getArticleUnits();

        ArrayList<String> getAllUnits();

        Authorizations getAuthorizations();

        ArrayList<GrupaTowarowa> getGroups();

        ArrayList<StawkaVat> getVatRates();

        String getStockName(int selectedItemPosition);

        void checkForConflictsAndSaveArticle();

        void onNewArticleCreated(Towar t);

        void onExistingArticleModified(Towar t);

        void onArticleDeleted();

        void checkDocumentsAndDeleteArticle();

        boolean deleteArticle();

        Towar generateSimpleArticle(String scannedCode);

        void setArticle(Towar t, boolean edit);

        boolean verifyObjectFields();

        void setCurrentDialog(AlertDialog dialog);

        boolean isEditable();

        Podmiot getEntity();
    }
}
