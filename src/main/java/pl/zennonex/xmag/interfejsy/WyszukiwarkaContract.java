/*
 * Couples a search screen with a presenter that finds an article for a barcode within a chosen
 * stock, keeps the current barcode and article, lists stocks, creates an article from a barcode
 * string, prints an article and formats its properties as comma-separated text. The view shows the
 * found article with its barcode or a bare barcode, shows a progress bar, and reports which stock
 * is selected.
 */
package pl.zennonex.xmag.interfejsy;

import java.util.ArrayList;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.scanner.BarcodeScannerListener;

public interface WyszukiwarkaContract {
    interface View extends BaseView<Presenter> {
        void displayArticle(Towar a, BarcodeInfo barcodeType);
        void displayBarcode(BarcodeInfo barcode);
        void displayProgressBar();
        int getSelectedStock();
    }
    /**
     * Extending BarcodeScannerListener lets the presenter be passed wherever such a listener is
     * expected.
     */
    interface Presenter extends BasePresenter, BarcodeScannerListener {
        void onArticleClicked(Towar a);
        void displayCamera();
        void findArticle(BarcodeInfo barcode, int stockId);
        BarcodeInfo getBarcode();
        void setBarcode(BarcodeInfo barcode);
        Towar getArticle();
        ArrayList<Magazyn> getAvailableStocks();
        Magazyn getStockById(int magId);
        void createNewArticle(String barcodeString);
        SchematyProto.TowaryParametry getTowaryParametry();
        void displayArticles(ArticleCriterion a);
        void printArticle(Towar a);
        String getCommaSeparatedProperties(Towar a);
        int getDefaultStock();
    }
}
