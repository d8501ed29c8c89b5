/*
 * Pairs a view with a presenter for showing and editing one Towar. The presenter holds the article
 * with its editable flag, supplies VAT rates, groups and unit lists for the form, checks fields
 * before saving, and reports creation, modification or deletion through its callbacks. Because it
 * extends the extra-units presenter, one object can drive both screens.
 */
package pl.zennonex.xmag.interfejsy;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;

public interface ArticleContract {
    //this is not an actual unit of measure. displaying this on unit spinner means no selection
    String BASE_UOM_SELECTION="[ jednostka podstawowa ]";
    interface View extends BaseView<Presenter> {
    }
    interface Presenter extends BasePresenter, ExtraUnitsContract.Presenter {
        Towar getArticle();
        ArrayList<StawkaVat> getVatRates();
        ArrayList<GrupaTowarowa> getGroups();
        void onNewArticleCreated(Towar createdArticle);
        void onExistingArticleModified();
        void onArticleDeleted();
        boolean isEditable();
        void setArticle(Towar a, boolean editable);
        void saveArticle();
        boolean deleteArticle();
        ArrayList<String> getAllUnits();
        ArrayList<String> getArticleUnits();
        boolean verifyObjectFields();
        void displayExtraUnits();
        void displayExtraCodes();
    }
}
