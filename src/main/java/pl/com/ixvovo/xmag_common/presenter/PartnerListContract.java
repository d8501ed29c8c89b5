/*
 * Declares the partner list contract. The view receives a database cursor to display; the
 * presenter selects a partner and supplies the search phrase, a readable database and the
 * authorizations the list uses.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;

public interface PartnerListContract {
    interface View extends BaseView<Presenter>{
        void refreshData(Cursor data);
    }

    interface Presenter extends BasePresenter{
        void enterPartner(Kontrahent partner);
        String getSearchPhrase();
        SQLiteDatabase getReadableDb();
        Authorizations getAuthorizations();
    }
}
