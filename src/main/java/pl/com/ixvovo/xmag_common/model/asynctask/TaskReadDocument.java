/*
 * Loads a document for editing on a background thread, either building a new one from defaults or
 * reading a stored one with its linked data, and optionally also loads the document it is based
 * on. onPreExecute shows a progress dialog that cannot be dismissed, doInBackground builds the
 * pair of document and source document, and onPostExecute hands the pair to the listener and then
 * closes the dialog. A new document created from a source takes the source's id, type and name as
 * its link and reference. The document's partner is filled in from the default settings when none
 * is set; otherwise, when the server is connected, it is fetched from the server and also saved
 * locally.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.ExtraFieldsDao;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

/**
 * The result pair holds the edited document first and the source document second; either may be
 * null.
 */
public class TaskReadDocument extends AsyncTask<Void, Void, Pair<AbsDocument, AbsDocument>>
{
    private BaseServerApi mApi;
    private DbSettingsProvider mDbSettingsProvider;
    private Delegates.Consumer<Pair<AbsDocument, AbsDocument>> mListener;
    private DokumentDao mDokumentDao;
    private KontrahentDao mKontrahentDao;
    private Context mContext;
    private int mDocId;
    private int mSourceDocId;
    private int mSourceDocType;
    private int mDocType;
    private MaterialDialog mProgressDialog;
    private SQLiteDatabase mDb;

    private String mDefaultRemark;

    public TaskReadDocument(Delegates.Consumer<Pair<AbsDocument, AbsDocument>> listener, Context context,
                            int docType, int id, int sourceDocType, int sourceId, String defaultRemark,
                            DbSettingsProvider dbSettingsProvider, BaseServerApi api, SQLiteDatabase db)
    {
        mApi = api;
        mDbSettingsProvider = dbSettingsProvider;
        mDokumentDao = new DokumentDao(context, api.getLogin().getErp());
        mKontrahentDao = new KontrahentDao();
        mDocType = docType;
        mDocId = id;
        mContext = context;
        mListener = listener;
        mSourceDocType = sourceDocType;
        mSourceDocId = sourceId;
        mDb = db;
        mDefaultRemark = defaultRemark;
    }

    @Override
    public Pair<AbsDocument, AbsDocument> doInBackground(Void... voids)
    {
        AbsDocument dokument;

        // An id of 0 means a new document, built from the logged-in user, the default document
        // name, the given remark and every extra field definition in the database, and flagged as
        // new.
        if (mDocId == 0)
        {
            dokument = new AbsDocument(mDocType, mApi.getLogin().getUzytkownik(),
                    mDbSettingsProvider.getDefaultDocumentName(), mDefaultRemark,
                    ExtraFieldsDao.getInstance().getAll(mDb));
            dokument.mNewDocument = true;
        }
        else
        {
            dokument = mDokumentDao.findByIdSgtRecursive(mDocType, mDocId, mDb);
        }

        AbsDocument dokumentPowiazany = null;
        // Both source id and source type must be nonzero, so a source id of 5 with type 0 skips
        // the lookup.
        if (mSourceDocId != 0 && mSourceDocType != 0)
        {
            dokumentPowiazany = mDokumentDao.findByIdSgtRecursive(mSourceDocType, mSourceDocId, mDb);

            // Only a new document is linked to its source; an existing document keeps the link it
            // was stored with.
            if (mDocId == 0 && dokumentPowiazany != null)
            {
                dokument.mIdDokumentuPowiazanego = dokumentPowiazany.mIdSgt;
                dokument.mTypDokumentuPowiazanego = dokumentPowiazany.mTypDok;
                dokument.mReferencja = dokumentPowiazany.mNazwa;
            }
        }

        // Checked after the source lookup so the source document is still returned when the stored
        // document is missing; the listener then gets a null first element.
        if (dokument == null)
        {
            return new Pair<>(null, dokumentPowiazany);
        }

       try
       {
            // A partner id of 0 means no partner is set yet.
            if (dokument.mKontrahent == 0)
            {
                dokument.setPartner(getDefaultPartner(mDocType));
            } else
            {
                // When not connected, the partner loaded with the document is left unchanged.
                if (mApi.isConnected())
                {
                    List<KontrahenciProto.Kontrahenci.Kontrahent> kontrahenci = mApi.getKontrahenci2(dokument.mKontrahent);

                    Kontrahent kontrahent = null;
                    // Only the first record returned is used and cached locally; an empty list
                    // sets the partner to null.
                    if (!kontrahenci.isEmpty())
                    {
                        kontrahent = new Kontrahent(kontrahenci.get(0));
                        mKontrahentDao.save(kontrahent, mDb);
                    }
                    dokument.setPartner(kontrahent);
                }
            }
        }
        catch (DaoException ignored)
        {
        }

        return new Pair<>(dokument, dokumentPowiazany);
    }

    /**
     * Returns null when the ERP does not require a partner for this document type; otherwise the
     * partner type picks the setting, 2 giving the default customer symbol and 1 the default
     * vendor symbol, and that symbol is looked up in the local partner table.
     */
    public Kontrahent getDefaultPartner(int type)
    {
        if (ErpConfig.isPartnerRequiredForDocumentType(mApi.getLogin().getErp(), type))
        {
            String symbol = null;
            int partnerType = ErpConfig.getPartnerTypeByDocumentType(mApi.getLogin().getErp(), type);
            if (partnerType == 2)
            {
                symbol = mDbSettingsProvider.getString("default_customer_symbol", "");
            }
            else if (partnerType == 1)
            {
                symbol = mDbSettingsProvider.getString("default_vendor_symbol", "");
            }
            return mKontrahentDao.findBySymbol(symbol, mDb);
        }
        return null;
    }

    @Override
    public void onPreExecute()
    {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.document_loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(Pair<AbsDocument, AbsDocument> documentPair)
    {
        // The listener runs before the dialog is closed, so the dialog stays visible while it
        // handles the result.
        mListener.accept(documentPair);
        mProgressDialog.cancel();
    }
}
