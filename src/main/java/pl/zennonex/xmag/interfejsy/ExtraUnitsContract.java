/*
 * Gives the extra-units screen the article, whether it may be edited, and the article parameter
 * schema; ArticleContract's presenter extends this one.
 */
package pl.zennonex.xmag.interfejsy;

import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;

public interface ExtraUnitsContract {
    interface View extends BaseView<Presenter> {
    }
    interface Presenter extends BasePresenter{
        Towar getArticle();
        boolean isEditable();
        SchematyProto.TowaryParametry getArticleParams();
    }
}
