/*
 * Declares the view and presenter pair for a screen that edits an article's extra units and codes.
 * The presenter hands collaborators the article, its lookup fields and parameters, the barcode and
 * quantity-code settings, the server API and a writable database, and says whether the list may be
 * changed.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.LookupFields;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public interface ExtraUnitsContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        boolean deleteUom(int index);

        /**
         * Checks a code against the extra code list, using the index to identify an entry on that
         * list.
         */
        boolean doesCodeAlreadyExistOnExtraCodeList(String code, int index);

        BaseServerApi getApi();

        Towar getArticle();

        LookupFields getArticleLookupFields();

        BarcodeInfo.BarcodeConfig getBarcodeConfig();

        DialogShownListener getDialogShownListener();

        TowaryParametry getArticleParams();

        Podmiot getEntity();

        QuantityCode.QuantityCodeConfig getQuantityCodeConfig();

        SQLiteDatabase getWritableDb();

        boolean isEditable();
    }
}
