/*
 * Extends the partner edit presenter with list handling, so one object serves the main partner
 * screen, the list and the edit form. Choosing a partner stores it in the inherited state and
 * switches the main view to the partner form. Refreshing queries partners matching the search
 * phrase given at construction in the background, then switches back to the list with the new
 * cursor. Deletion passes the inherited current partner and the main view to a background task.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskDeletePartner;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class PartnerMainPresenter extends PartnerPresenter implements PartnerListContract.Presenter {
    private PartnerMainView mMainView;
    private String mSearchPhrase;
    private SQLiteDatabase mDb;
    private KontrahentDao mKontrahentDao;
    private DokumentDao mDokumentDao;
    private Authorizations mAuthorizations;
    private PartnerListContract.View mPartnerListView;

    public PartnerMainPresenter(PartnerMainView mainView,
                                PartnerListContract.View listView,
                                PartnerContract.View view,
                                Context context,
                                String searchPhrase,
                                BaseServerApi api,
                                SQLiteDatabase db,
                                Authorizations authorizations,
                                Executor executor) {
        super(view, context, api, db, executor);
        mMainView = mainView;
        // The presenter registers itself with the main view during construction, before the DAOs
        // below are created.
        mMainView.setPresenter(this);
        mPartnerListView = listView;
        mSearchPhrase = searchPhrase;
        mDb = db;
        mAuthorizations = authorizations;
        mKontrahentDao = new KontrahentDao();
        // api.getLogin() must be non-null here, because its ERP value configures the document DAO.
        mDokumentDao = new DokumentDao(mContext, api.getLogin().getErp());
    }

    @Override
    public void start() {

    }

    @Override
    public String getSearchPhrase() {
        return mSearchPhrase;
    }

    @Override
    public void enterPartner(Kontrahent partner) {
        // setPartner must run before the view switches, so the form sees the new partner and the
        // editing flag derived from it.
        setPartner(partner);
        mMainView.enterPartner();
    }

    @Override
    public SQLiteDatabase getReadableDb() {
        return mDb;
    }

    @Override
    public Authorizations getAuthorizations() {
        return mAuthorizations;
    }

    public void refreshPartnerList() {
        // The query runs on the executor thread. The view switch and the cursor hand-off happen
        // afterwards in onPostExecute.
        new AsyncTask<Void, Void, Cursor>() {
            @Override
            public Cursor doInBackground(Void... voids) {
                return mKontrahentDao.getCursor(mSearchPhrase, mDb);
            }

            @Override
            public void onPostExecute(Cursor cursor) {
                mMainView.enterPartnerList();
                mPartnerListView.refreshData(cursor);
            }
        }.executeOnExecutor(getTaskExecutor());
    }

    public void deleteCurrentPartner() {
        // Deletes whichever partner was last passed to setPartner; if none was set, getPartner
        // returns null.
        new TaskDeletePartner(getPartner(), mMainView, mKontrahentDao, mDokumentDao, mDb, mContext).executeOnExecutor(getTaskExecutor());
    }

    public interface PartnerMainView extends BaseView<PartnerMainPresenter> {
        void enterPartnerList();

        void enterPartner();

        void onPartnerDeleted();
    }
}
