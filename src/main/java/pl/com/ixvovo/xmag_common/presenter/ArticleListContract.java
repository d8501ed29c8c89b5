/*
 * Defines the contract for an article list screen. The view adds nothing to BaseView, and the
 * presenter provides article counts, holds the search criterion that drives the list cursor, and
 * reports display settings, parameters and selection callbacks.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.Cursor;

import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.ArticleListFields;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;

public interface ArticleListContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {

        int getAllArticlesCount();

        int getLocallyCreatedOrModifiedArticlesCount();

        int getLocallyCreatedArticlesCount();

        void setArticleCriterion(ArticleCriterion a);

        ArticleCriterion getArticleCriterion();

        /**
         * The cursor is built from the criterion last passed to setArticleCriterion.
         */
        Cursor getCursorForCriterion();

        boolean selectingArticleToAssignEan();

        TowaryParametry getParameters();

        ArticleListFields getFieldsToDisplay();

        DbSettingsProvider getDbSettings();

        boolean displayAddButton();

        void articleSelectedToAdd(Towar t);

        void articleSelected(Towar t);

        int getStockIdForInventoryBalance();
    }
}
