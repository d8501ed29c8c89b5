/*
 * Declares the contract for editing one document position. The view reads and validates its input
 * fields and reacts when a batch split changes. The presenter holds the working and original
 * positions, the document, the article and the index given to setSelection. It also answers the
 * settings and authorization questions the view needs, such as VAT rates, units, serial-number use
 * and quantity limits.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskVerifyPosition;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public interface PositionContract {
    interface View extends BaseView<Presenter> {
        void readDataFromView();

        boolean verifyViewFields();

        void onBatchSplitModified();
    }

    interface Presenter extends BasePresenter {
        //Authorization methods
        Authorizations getAuthorizations();

        //Position methods
        void clearSelection();

        void displayArticle(Towar towar);

        void updatePosition(Towar towar);

        void applyChange();

        boolean serialNumbersEnabled();

        /**
         * Takes a TaskVerifyPosition listener, which receives the verification results.
         */
        boolean verifyPosition(TaskVerifyPosition.TaskPositionVerifierListener listener);

        void downloadBatchSplit(int selectedBatchIndex, int id);

        void viewBatchSplit();

        void onBatchSplitModified();

        /**
         * Reports whether the article with this id has codes (a main EAN or extra codes).
         */
        boolean hasArticleCodes(int articleId);

        //Getters and setters
        PozycjaDokumentu getWorkingPosition();

        void setCurrentDialog(Dialog dialog);

        boolean isInventory();

        //Method with interface needed for activity
        void setSelection(AbsDocument absDocument,
                          PozycjaDokumentu position,
                          Towar towar,
                          int positionIndex,
                          boolean isSamePosition,
                          boolean isTemporaryPosition);

        void displayPositionList();

        /**
         * Validates the presenter's own objects, while the view's verifyViewFields checks the
         * input fields.
         */
        boolean verifyObjectFields();

        //Getters and setters
        boolean isPackageDescriptionSupported();

        ArrayList<StawkaVat> getVatRates();

        ArrayList<String> getAllUnits();

        boolean isPickingQtyExcessDisabled();

        int getPositionIndex();

        PozycjaDokumentu getOriginalPosition();

        boolean isTemporaryPosition();

        PoleDodatkowe getExtraPositionField1();

        AbsDocument getDocument();

        Towar getArticle();

        SQLiteDatabase getReadableDb();

        BaseServerApi getApi();

        TowaryParametry getArticleParams();

        boolean isSnVerified();

        boolean isBalanceVerified();
    }
}
