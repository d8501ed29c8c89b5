/*
 * Connects an article list view to its presenter, which supplies the search criterion, handles an
 * article picked to open or to add, and tells the view whether to show an add button.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.database.Towar;

public interface ArticleListContract {
    interface View extends BaseView<Presenter> {
    }
    interface Presenter extends BasePresenter {
        ArticleCriterion getArticleCriterion();
        void articleSelected(Towar a);
        void articleSelectedToAdd(Towar a);
        boolean displayAddButton();
        int getStockIdForInventoryBalance();
        boolean selectingArticleToAssignEan();
    }
}
