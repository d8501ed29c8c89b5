/*
 * The presenter takes an article, exposes its SkladnikExt list and shows one chosen entry; the
 * view adds nothing to the base view.
 */
package pl.zennonex.xmag.interfejsy;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.SkladnikExt;
import pl.zennonex.xmag.dataobject.database.Towar;

public interface IngredientsContract {
    interface View extends BaseView<Presenter> {
    }
    interface Presenter extends BasePresenter{
        void setIngredients(Towar article);
        ArrayList<SkladnikExt> getIngredients();
        void displayIngredient(SkladnikExt skladnik);
    }
}
