/*
 * Drives the single-document screen: it takes the document that DataHolder holds when constructed,
 * refreshes each position's stock level, picks a default partner from settings, and sends the
 * document to the server. Sending first checks that networking is enabled, may ask for send
 * settings, may verify stock through TaskVerifyDocument, and then runs TaskSendDocuments, whose
 * completion listener chooses the message or dialog to show. The single-document success messages
 * close the activity when dismissed, while error messages leave it open.
 */
package pl.zennonex.xmag.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.DataHolder;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.asynctask.TaskSendDocuments;
import pl.zennonex.xmag.asynctask.TaskVerifyDocument;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dao.sqlite.StanyDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dbaccess.SerwerGtConnection;
import pl.zennonex.xmag.dialog.DialogDocumentSendResult;
import pl.zennonex.xmag.dialog.DialogDocumentSendSettings;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.dialog.DialogStockLevelExceeded;
import pl.zennonex.xmag.dialog.DialogStockLevelExceededV2;
import pl.zennonex.xmag.exception.DaoException;
import pl.zennonex.xmag.interfejsy.DocumentContract;
import pl.zennonex.xmag.prefs.SettingsProvider;

public class DocumentPresenter implements DocumentContract.Presenter
{
    /**
     * Held as an Activity rather than a plain Context because several callbacks call finish on it.
     */
    private Activity mContext;
    private DocumentContract.View mView;
    private Dokument mDocument;
    private KontrahentDao mPartnerDao;

    public DocumentPresenter(DocumentContract.View view, Activity context)
    {
        // Pops the document that DocumentListPresenter stored with DataHolder.setDocument, so this
        // presenter must be built after that call.
        mDocument = DataHolder.popDocument();
        mContext = context;
        mView = view;
        
        mPartnerDao = new KontrahentDao(mContext);

        mView.setPresenter(this);
    }

    @Override
    public void start()
    { 
    }

    @Override
    public void readInventoryBalance()
    {
        new AsyncTask<Void, Void, Void>()
        {
            private DaoException mDaoException;
            
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                mView.cancelProgressDialog();
                // The progress dialog is cancelled and the positions refreshed even after an
                // error, because positions read before the failure keep their new stock values.
                mView.refreshPozycjeListView(-1);
                if (mDaoException != null)
                {
                    mView.showMessage(mContext.getString(R.string.error),
                        mDaoException.getMessage(),null);
                }
            }
            
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // With networking on, each position's stock is asked from the server for
                    // mDocument.mMag; otherwise it is read from the local data through StanyDao.
                    if (SerwerGtConnection.isNetworkingEnabled())
                    {
                        for (PozycjaDokumentu pozycja : mDocument.GetPozycje())
                        {
                            StanyProto.Stany.Stan[] stany = SerwerGtCommands.getStanyMagazynowe(
                                mContext, mDocument.mMag,
                                pozycja.mIdTowaru, 
                                SocketSingleton.getForegroundSocket(mContext));
                            // Only the first returned entry is used; an empty answer sets the
                            // stock to 0.
                            if (stany.length > 0)
                            {
                                pozycja.mStan = stany[0].stan;
                            }
                            else
                            {
                                pozycja.mStan = 0;
                            }
                        }
                    }
                    else
                    {
                        StanyDao stanyDao = new StanyDao(mContext);
                        for (PozycjaDokumentu pozycja : mDocument.GetPozycje())
                        {
                            pozycja.mStan = stanyDao.getStanMagazynu(pozycja.mIdTowaru, mDocument.mMag);
                        }
                    }
                }
                catch(DaoException ex)
                {
                    mDaoException = ex;
                }
                catch(SQLException ex)
                {
                    // SQL errors are wrapped so onPostExecute has a single error field to report.
                    mDaoException = new DaoException(ex);
                }
                
                return null;
             }
        }.execute();
    }
    
    /**
     * Handles the outcome of TaskSendDocuments for every send path in this class.
     */
    private final TaskSendDocuments.TaskSendDocumentsListener mDocumentsSentListener =
        new TaskSendDocuments.TaskSendDocumentsListener()
    {
        @Override
        public void onDocumentsSendFinish(List<Dokument> sentDocuments, boolean checkStock)
        {
            // An empty result shows nothing at all.
            if (!sentDocuments.isEmpty())
            {
                // With stock checking on, each document flagged as over stock gets its own dialog
                // listing its positions, and no success message follows.
                if (checkStock)
                {
                    for (Dokument doc : sentDocuments)
                    {
                        if (doc.mStockLevelExceeded)
                        {
                            DialogStockLevelExceeded.show(mContext, doc.GetPozycje());
                        }
                    }
                }
                else
                {
                    if (sentDocuments.size() > 1)
                    {
                        // Several documents get one summary dialog, and its positive button closes
                        // the activity.
                        new DialogDocumentSendResult().show(mContext, sentDocuments, (d, w) ->
                        {
                            if (w == DialogInterface.BUTTON_POSITIVE)
                            {
                                mContext.finish();
                            }
                        });
                    }
                    else
                    {
                        // A single document is judged by its status: a missing status, a non-zero
                        // code, or code 0 with three success variants.
                        if (sentDocuments.get(0).mStatusWyslania != null)
                        {
                            if (sentDocuments.get(0).mStatusWyslania.kod == 0)
                            {
                                if (sentDocuments.get(0).mStatusWyslania.nazwa.isEmpty())
                                {
                                    // With code 0 and an empty name, a target type of 0 gives the
                                    // plain success message; any other target type gives the
                                    // realization-failed message naming that type.
                                    if (sentDocuments.get(0).mTypDocelowy == 0)
                                    {
                                        mView.showMessage(mContext.getString(R.string.document),
                                            mContext.getString(R.string.document_transfer_success),
                                            (d, w) -> mContext.finish());
                                    }
                                    else
                                    {
                                        mView.showMessage(mContext.getString(R.string.document),
                                            mContext.getString(R.string.document_transfer_success_realization_failed,
                                            DbContract.getDocumentTypeName(sentDocuments.get(0).mTypDocelowy)),
                                            (d, w) -> mContext.finish());
                                    }
                                }
                                else
                                {
                                    // Code 0 with a non-empty name puts that name into the
                                    // success-with-realization message.
                                    mView.showMessage(mContext.getString(R.string.document),
                                        mContext.getString(R.string.document_transfer_success_with_realization,
                                            sentDocuments.get(0).mStatusWyslania.nazwa),
                                        (d, w) -> mContext.finish());
                                }
                            }
                            else
                            {
                                // A non-zero code shows the server's description and keeps the
                                // activity open.
                                mView.showMessage(mContext.getString(R.string.document_transfer_error),
                                    sentDocuments.get(0).mStatusWyslania.opis, null);
                            }
                        }
                        else
                        {
                            // it shouldn't happen that server returns error form of message without any explanations.
                            // but i put here a message to cover all possibilities.
                            mView.showMessage(mContext.getString(R.string.document_transfer_error),
                                mContext.getString(R.string.no_status_from_server), null);
                        }
                    }
                }
            }
        }

        @Override
        public void onDocumentsSendFailed(String title, String text)
        {
            // Failures are shown as given, with no handler, so the screen stays open.
            mView.showMessage(title, text, null);
        }
    };
    
    @Override
    public void sendCurrentDocumentIfOnline()
    {
        // Holds only the current document; the lambdas below capture this list and send it later.
        List<Dokument> documents = new ArrayList<>();

        // Without networking nothing is sent and the user is asked to log in.
        if (SerwerGtConnection.isNetworkingEnabled())
        {
            documents.add(mDocument);
            
            // wyswietlic dialog z informacja czy wysylac zlecenie jako kompletacje (z blokada dokumentu),
            // a dla dokumentu MM informacja czy wysylac jako montaz zestawu
            if ((mDocument.mKompletacja && mDocument.isOrder()) ||
                (mDocument.mMontazZestawu && mDocument.getPositionCount() > 1))
            {
                // The settings dialog appears for orders with mKompletacja set and for documents
                // with mMontazZestawu set and more than one position; its callback supplies the
                // converter and the stock and price flags used by the send.
                new DialogDocumentSendSettings().show(mContext, mDocument.mTypDok == -7,
                    mDocument.mMontazZestawu, (converter, checkStock, checkPrice) ->
                    {
                        // Stock is verified first only for types DbContract marks as
                        // balance-verified, and only when mMontazZestawu is off.
                        if (DbContract.isBalanceVerifiedForDocumentType(mDocument.mTypDok) && 
                            !mDocument.mMontazZestawu)
                        {
                            mView.showProgressDialog("Sprawdzanie stanu magazynowego...", "Proszę\u00a0czekać...");
                            
                            // For the verification result, an exception shows an error and nothing
                            // is sent, exceeded stock asks the user and sends only on the positive
                            // button, and otherwise the send starts straight away.
                            new TaskVerifyDocument(mDocument, mContext, (result) ->
                            {
                                mView.cancelProgressDialog();
                                if (result.mException != null)
                                {
                                    DialogOk.show(mContext, "Błąd", result.mException.getMessage(), null);
                                }
                                else if (result.mStockExceeded)
                                {
                                    DialogStockLevelExceededV2.show(mContext, result.mPositions, (d, w) ->
                                    {
                                        if (w == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
                                                converter, checkStock, checkPrice).execute();
                                        }
                                    });
                                }
                                else
                                { 
                                    new TaskSendDocuments(documents, mContext, mDocumentsSentListener, converter, 
                                        checkStock, checkPrice).execute();
                                }
                            }).execute();
                        }
                        else
                        {
                            // No verification is needed here, so the send starts at once with the
                            // options picked in the dialog.
                            new TaskSendDocuments(documents, mContext, mDocumentsSentListener, converter,
                                checkStock, checkPrice).execute();
                        }
                    });
            }
            else
            {
                // Same verification flow as above but without the settings dialog, so every send
                // passes a null converter and both checks off.
                if (DbContract.isBalanceVerifiedForDocumentType(mDocument.mTypDok) && 
                    !mDocument.mMontazZestawu)
                {
                    mView.showProgressDialog("Sprawdzanie stanu magazynowego...", "Proszę\u00a0czekać...");
                    new TaskVerifyDocument(mDocument, mContext, (result) ->
                    {
                        mView.cancelProgressDialog();
                        if (result.mException != null)
                        {
                            DialogOk.show(mContext, "Błąd", result.mException.getMessage(), null);
                        }
                        else if (result.mStockExceeded)
                        {
                            DialogStockLevelExceededV2.show(mContext, result.mPositions, (d, w) ->
                            {
                                if (w == DialogInterface.BUTTON_POSITIVE)
                                {
                                    new TaskSendDocuments(documents, mContext, mDocumentsSentListener, null, false, false)
                                        .execute();
                                }
                            });
                        }
                        else
                        {
                            new TaskSendDocuments(documents, mContext, mDocumentsSentListener, null, false, false).execute();
                        }
                    }).execute();
                }
                else
                {
                    new TaskSendDocuments(documents, mContext, mDocumentsSentListener, null, false, false).execute();
                }
            }
        }
        else
        {
            mView.showMessage(mContext.getString(R.string.mc_server), mContext.getString(R.string.please_log_in), null);
        }
    }
    
    @Override
    public Dokument getDocument()
    {
        return mDocument;
    }
    
    @Override
    public Kontrahent getDefaultPartner()
    {
        int partnerType;
        String partnerSymbol = null;
        
        // Types that need no partner return null without reading settings.
        if (DbContract.isPartnerRequiredForDocumentType(mDocument.mTypDok))
        {
            partnerType = DbContract.getPartnerTypeByDocumentType(mDocument.mTypDok);
            // 2: customers, 1: vendors
            if (partnerType == 2)
            {
                // A missing setting falls back to an empty symbol.
                partnerSymbol = SettingsProvider.getString(mContext,
                    "default_customer_symbol", "");
            }
            else if (partnerType == 1)
            {
                partnerSymbol = SettingsProvider.getString(mContext,
                    "default_vendor_symbol", "");
            }
            
            // For a partner type other than 1 or 2 the symbol is still null when it is looked up.
            return mPartnerDao.findBySymbol(partnerSymbol);
        }
        else
        {
            return null;
        }
    }
    
}
