/*
 * Drives editing of one document position. setSelection hands the presenter the document, the
 * position, a default article and its index, and the presenter exposes both a working and an
 * original position. Fields are checked through verifyObjectFields, and the temporary flag has a
 * getter and a setter sharing one name, told apart only by their parameters.
 */
package pl.zennonex.xmag.interfejsy;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dbaccess.DbContract;

public interface PositionContract {
    interface View extends BaseView<Presenter> {
    }
    interface Presenter extends BasePresenter{
        DbContract.PoleDodatkowe getExtraPositionField1();
        void setSelection(Dokument d, PozycjaDokumentu p, Towar defaultTowar, int position);
        PozycjaDokumentu getWorkingPosition();
        PozycjaDokumentu getOriginalPosition();
        void save();
        int getPositionIndex();
        boolean isTemporaryPosition();
        void isTemporaryPosition(boolean value);
        Towar getArticle();
        Dokument getDocument();
        boolean verifyObjectFields();
        void applyChange();
        void displayPositionList();
        ArrayList<String> getAllUnits();
        ArrayList<StawkaVat> getVatRates();
    }
}
