/*
 * Deletes a local partner unless some document still refers to it. doInBackground looks up a
 * document by the partner's id and deletes the partner only when none is found, leaving the
 * outcome in fields. onPostExecute reads them on the UI thread and tells the view one of three
 * things: the partner was deleted, the delete failed, or a named document blocks it.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.presenter.PartnerMainPresenter;

/**
 * checks if partner isn't used in any document
 */
public class TaskDeletePartner extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final DokumentDao mDokumentDao;
    private final KontrahentDao mKontrahentDao;
    PartnerMainPresenter.PartnerMainView mView;
    /**
     * Stays false when a document blocks deletion; onPostExecute reads it only when mDocument is
     * null.
     */
    boolean mDeletedSuccessfuly;
    Kontrahent mKontrahent;
    AbsDocument mDocument;
    private final SQLiteDatabase mDb;

    public TaskDeletePartner(Kontrahent kontrahent, PartnerMainPresenter.PartnerMainView p, KontrahentDao kontrahentDao, DokumentDao dokumentDao, SQLiteDatabase db, Context context) {
        mKontrahent = kontrahent;
        mDokumentDao = dokumentDao;
        mKontrahentDao = kontrahentDao;
        mDb = db;
        mContext = context;
        mView = p;
    }

    @Override
    public Void doInBackground(Void... voids) {
        mDocument = mDokumentDao.findByPartner(mKontrahent.mIdSgt, mDb);
        if (mDocument == null) {
            mDeletedSuccessfuly = new KontrahentDao().delete(mKontrahent.mIdSgt, mDb);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (mDocument == null) {
            if (mDeletedSuccessfuly) {
                mView.onPartnerDeleted();
            } else {
                // Reached when no document refers to the partner but the DAO reported the delete
                // as unsuccessful.
                mView.showMessage(R.string.partner_deletion, R.string.unable_to_delete_partner, null);
            }
        } else {
            // The blocking document's mNazwa is passed as the format argument of the message.
            mView.showMessage(mContext.getString(R.string.partner_deletion), mContext.getString(R.string.partner_already_exists_in_doc, mDocument.mNazwa), null);
        }
    }
}
