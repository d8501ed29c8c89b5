/*
 * Declares the three roles of the article search screen. View shows the scanned barcode and the
 * article it finds, and reports which warehouse the user has picked. MainView takes the actions
 * that reach past that screen: messages, opening an article, camera access and creating a new
 * article. Presenter is also the barcode scanner's listener, so scanned codes reach it directly.
 * It serves both views the lookup data, settings and permissions they need.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.Set;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;

public interface WyszukiwarkaContract {

    interface View extends BaseView<Presenter> {

        /**
         * Gets the looked-up article, or null when the lookup found nothing, together with the
         * barcode that started the lookup.
         */
        void displayArticle(Towar towar, BarcodeInfo barcodeInfo);

        /**
         * The presenter passes this value as the warehouse id for each barcode lookup; 0 selects
         * the entry for all warehouses.
         */
        int getSelectedStock();

        void displayBarcode(BarcodeInfo barcodeInfo);

    }

    interface MainView extends MessageDisplay {

        void onArticleClicked(Towar towar);

        /**
         * Hands over a dialog the main view now displays.
         */
        void setCurrentDialog(Dialog dialog);

        void checkPermissionAndDisplayCamera();

        void createNewArticle(String barcode);

        /**
         * Opens a list of articles that match the given criterion.
         */
        void displayArticles(ArticleCriterion articleCriterion);
    }

    interface Presenter extends BasePresenter, BarcodeScannerListener {

        MainView getMainView();

        ArrayList<Magazyn> getAvailableStocks();

        Magazyn getStockById(int id);

        int getDefaultStock();

        /**
         * Starts a lookup that finishes later; the result arrives through View.displayArticle.
         */
        void findArticle(BarcodeInfo barcodeInfo, int id);

        void setBarcode(BarcodeInfo prefix);

        BarcodeInfo getBarcode();

        Towar getArticle();

        TowaryParametry getTowaryParametry();

        Podmiot getEntity();

        BarcodeInfo.BarcodeConfig getBarcodeConfig();

        ArrayList<GrupaTowarowa> getArticleGroups();

        Authorizations getAuthorizations();

        Set<String> getSelectedFields();

        void printArticle(Towar towar);

        String getCommaSeparatedProperties(Towar item);

        QuantityCode.QuantityCodeConfig getQuantityCodeConfig();
    }
}
