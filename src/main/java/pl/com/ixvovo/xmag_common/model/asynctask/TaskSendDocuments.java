/*
 * Sends a batch of warehouse documents to the server on a background thread behind a progress
 * dialog that cannot be cancelled, then reports the result to a listener. doInBackground builds
 * mSentDocuments from the requested documents: each is loaded in full, linked documents are added,
 * or assembly pairs are generated for TYP_DOK_COR_PLUS. It then stamps the keep and permission
 * flags, sends the list one by one or as one batch, and deletes or re-saves the accepted documents
 * in one database transaction. Each document's result is its mStatusWyslania: before sending, null
 * or code 0 means it may be sent; after sending, code 0 means accepted. A DaoException is stored
 * and reported as a failure in onPostExecute.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.PozycjaDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.model.ArticleAssembly;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DefaultDocumentConverter;
import pl.com.ixvovo.xmag_common.model.IDocumentConverter;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.protobuf.StanyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskSendDocuments extends AsyncTask<Void, Void, ArrayList<AbsDocument> > {

	private final TaskSendDocumentsListener mListener;
	private final Context mContext;

	protected final DbSettingsProvider mDbSettingsProvider;
	protected final DokumentDao mDokumentDao;
	protected final TowaryParametryDao mTpDao;
	protected final PozycjaDao mPozycjaDao;

	private final IDocumentConverter mDocumentConverter;
	protected final BaseServerApi mApi;
	protected final SQLiteDatabase mDb;
	protected final Authorizations mAuth;

	protected final List<AbsDocument> mDocumentsToSend;
	/**
	 * The list built and sent by doInBackground. onPostExecute passes this list to the listener,
	 * not the value doInBackground returns.
	 */
	protected ArrayList<AbsDocument> mSentDocuments = new ArrayList<>();

	protected final boolean mKeepPickingDocuments;
	private final boolean mIndiviualAssembly;
	/**
	 * Once set, it stays true. It is set when a generated assembly document's scanned quantity is
	 * above stock, and it stops the task before anything is sent.
	 */
	private boolean mBalanceExceeded = false;

	/**
	 * Set when any requested document is TYP_DOK_COR_PLUS, so that documents are sent one at a
	 * time and ids can be carried from one to the next.
	 */
	protected boolean mSendDocumentsSeparately = false;
	/**
	 * Together with mIndiviualAssembly, this makes deleteSuccessfullySentDocuments use partial
	 * position cleanup when the assembly was not fully accepted.
	 */
	private boolean mArticleAssembly = false;
	protected DaoException mDaoException;

	MaterialDialog mProgressDialog;

	public TaskSendDocuments(List<AbsDocument> document, Context context, TaskSendDocumentsListener listener,
							 IDocumentConverter converter, boolean keepDocs, boolean indiviualAssembly,
							 DbSettingsProvider xmagDaoMan, BaseServerApi api, SQLiteDatabase db, Authorizations auth) {

		mContext = context;
		mListener = listener;
		mDocumentsToSend = document;

		mDokumentDao = new DokumentDao(context, api.getLogin().getErp());
		mTpDao = new TowaryParametryDao(db, xmagDaoMan);
		mPozycjaDao = new PozycjaDao();

		mDocumentConverter = converter != null ? converter : new DefaultDocumentConverter();
		mKeepPickingDocuments = keepDocs;
		mIndiviualAssembly = indiviualAssembly;
		mDbSettingsProvider = xmagDaoMan;
		mApi = api;
		mDb = db;
		mAuth = auth;
	}

	@Override
	public void onPreExecute() {
		// The indeterminate dialog blocks the user until onPostExecute cancels it.
		mProgressDialog = new MaterialDialog.Builder(mContext)
				.title(R.string.data_transferring)
				.content(R.string.please_wait)
				.progress(true, 0)
				.cancelable(false)
				.show();
	}

	//any transaction still open is ended before leaving the background thread
	@Override
	public ArrayList<AbsDocument> doInBackground(Void... params) {

		try {
			for (AbsDocument d : mDocumentsToSend) {
				// There are three cases: an assembly source that is expanded into generated pairs,
				// a document with a linked document (both are added once each), or a plain
				// document loaded with its contents.
				if (d.mTypDok == AbsDocument.TYP_DOK_COR_PLUS) {

					mSendDocumentsSeparately = true;
					generateDocumentListForAssembly(d);

					if(mBalanceExceeded) {
						// Sending and deletion are skipped, but the finally block still runs, and
						// onPostExecute still hands the generated pairs and the exceeded flag to
						// the listener.
						return null;
					}

				}
				else if (d.mIdDokumentuPowiazanego != 0){

					// The duplicate checks mean that two requested documents linked to the same
					// document add that linked document only once.
					if(!documentExistsOnList(d.mTypDok, d.mIdSgt, mSentDocuments)) {
						mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(d.mTypDok, d.mIdSgt, mDb));
					}

					if(!documentExistsOnList(d.mTypDokumentuPowiazanego,
							d.mIdDokumentuPowiazanego, mSentDocuments) &&
							!(mApi.getLogin().getErp() == 3 && d.mTypDok == 100000)) {
						mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(d.mTypDokumentuPowiazanego,
								d.mIdDokumentuPowiazanego, mDb));
					}
				}
				else {
					mSentDocuments.add(mDokumentDao.findByIdSgtRecursive(d.mTypDok, d.mIdSgt, mDb));
				}
			}

			for (AbsDocument d : mSentDocuments) {
				// Only picking documents are kept on the device, and only when keepDocs was
				// requested. The flag decides later whether an accepted document is reduced and
				// saved or marked deleted.
				d.mZachowanyNaKolektorze = mKeepPickingDocuments && d.mKompletacja;
				verifyUnfinishedPickingDocuments(d);
			}

			// The same flag is also set on the caller's requested documents, so they match the
			// loaded copies.
			for (AbsDocument d : mDocumentsToSend) {
				d.mZachowanyNaKolektorze = mKeepPickingDocuments && d.mKompletacja;
			}

			if(mSendDocumentsSeparately){
				sendDocumentsSeparately(mSentDocuments);
			}
			else {
				sendAllDocumentsInSingleOrder(mSentDocuments);
			}

			// Deletion runs only if every send step completed without a DaoException.
			deleteSuccessfullySentDocuments();
			
		} catch (DaoException e) {
			mDaoException = e;
		}
		finally {
			// deleteSuccessfullySentDocuments begins a transaction and marks it successful but
			// leaves it open. Ending it here commits that work; if an exception came before
			// setTransactionSuccessful, ending it rolls the work back.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
		}

		return mSentDocuments;
	}

	private void verifyUnfinishedPickingDocuments(AbsDocument d){
		
		// A nonzero code 10 keeps the document out of both send paths and out of deletion, and its
		// description is shown to the user through the returned status.
		if(!mAuth.getDocumentTypeAuth(d.mTypDok).canSendUnfinishedPicking() && d.mKompletacja && d.mStatus != 1){
			d.mStatusWyslania = ControlProto.Status.newBuilder()
					.setKod(10)
					.setOpis("Brak uprawnienia do wysyłki nieukończonej kompletacji").build();
		}
	}

	protected void generateDocumentListForAssembly(AbsDocument document) throws DaoException{

		ArticleAssembly assembly = new ArticleAssembly(mDbSettingsProvider, mTpDao, mDb, mApi.getLogin().getErp());
		mArticleAssembly = true;

		// Each pair's second element is added before its first. In per-document sending, this lets
		// an accepted TYP_DOK_COR_MINUS pass its returned id to the document that follows it.
		for (Pair documentPair : mIndiviualAssembly
				? assembly.assemblyPwMultiplePairs(mDokumentDao.findByIdSgtRecursive(document.mTypDok, document.mIdSgt, mDb))
				: assembly.assemblyPwSinglePair(mDokumentDao.findByIdSgtRecursive(document.mTypDok, document.mIdSgt, mDb))) {
			mSentDocuments.add((AbsDocument) documentPair.second);
			mSentDocuments.add((AbsDocument) documentPair.first);
			// Only second elements are checked against stock. Because of the short-circuit, once
			// one exceeds, later pairs are not queried but are still marked: with pairs A, B, C
			// where B exceeds, B and C are flagged and A is not.
			mBalanceExceeded = mBalanceExceeded || stockLevelExceeded((AbsDocument) documentPair.second);
			((AbsDocument) documentPair.second).mStockLevelExceeded = mBalanceExceeded;
		}
	}

	/**
	 * Documents are sent one request at a time. Documents that already have a nonzero status are
	 * skipped.
	 */
	protected void sendDocumentsSeparately(List<AbsDocument> sentDocuments) throws DaoException{

		TowaryParametry tp = mTpDao.get();
		PoleDodatkowe pozycjaPole1 = tp.hasPositionExtraField1() ? tp.getPozycjaPole1() : null;
		int linkedDocumentId = 0;

		for (AbsDocument d : sentDocuments) {

			if(d.mStatusWyslania == null || d.mStatusWyslania.getKod() == 0) {

				// A plain document uses its own linked id. A generated document other than
				// TYP_DOK_COR_PLUS resets the id to 0. TYP_DOK_COR_PLUS keeps the id carried over:
				// if the preceding TYP_DOK_COR_MINUS is accepted with id 57, this document is sent
				// linked to 57.
				if (!d.isArticleAssembly()) {
					linkedDocumentId = d.mIdDokumentuPowiazanego;
				} else if (d.mTypDok != AbsDocument.TYP_DOK_COR_PLUS) {
					linkedDocumentId = 0;
				}

				mDocumentConverter.convert(d);
				DokumentyProto.Dokumenty.Dokument proto = d.getProto(pozycjaPole1, linkedDocumentId, mApi.getLogin().getErp());
				d.mStatusWyslania = mApi.sendDocument(proto);

				if (d.mStatusWyslania.getKod() == 0) {
					if (d.mTypDok == AbsDocument.TYP_DOK_COR_MINUS) {
						linkedDocumentId = d.mStatusWyslania.getIdOrLength();
					} else {
						linkedDocumentId = 0;
					}
				} else {
					// The first rejection stops the loop. The remaining documents keep a null
					// status, so they count as unsent during deletion.
					break;
				}
			}
		}
	}

	protected void sendAllDocumentsInSingleOrder(List<AbsDocument> sentDocuments) throws DaoException{
		List<DokumentyProto.Dokumenty.Dokument> documentList = prepareProto(sentDocuments);
		sendDocumentsAndSetStatuses(sentDocuments, documentList);
	}

	/**
	 * Builds one proto per sendable document, in list order. Each proto uses the document's own
	 * linked id, with no chaining.
	 */
	protected List<DokumentyProto.Dokumenty.Dokument> prepareProto(List<AbsDocument> sentDocuments){

		TowaryParametry tp = mTpDao.get();
		PoleDodatkowe pozycjaPole1 = tp.hasPositionExtraField1() ? tp.getPozycjaPole1() : null;
		List<DokumentyProto.Dokumenty.Dokument> documentList =
				new ArrayList<>(sentDocuments.size());

		for (AbsDocument d : sentDocuments) {

			if(d.mStatusWyslania == null || d.mStatusWyslania.getKod() == 0) {
				mDocumentConverter.convert(d);
				documentList.add(d.getProto(pozycjaPole1, d.mIdDokumentuPowiazanego, mApi.getLogin().getErp()));
			}
		}

		return documentList;
	}

	protected void sendDocumentsAndSetStatuses(List<AbsDocument> sentDocuments,
											   List<DokumentyProto.Dokumenty.Dokument> documentList) throws DaoException{

		List<ControlProto.Status> statusyList = mApi.sendDocuments(documentList);

		// Statuses are paired by position with the documents that went into documentList. The loop
		// stops at the shorter list, so extra entries on either side are left alone.
		for (int i = 0, j = 0; i < statusyList.size() && j < sentDocuments.size(); ++j) {
			AbsDocument d = sentDocuments.get(j);
			// i advances only for documents that went into documentList. For example, with A, B
			// (code 10) and C, the statuses s0 and s1 go to A and C.
			if (d.mStatusWyslania == null || d.mStatusWyslania.getKod() == 0) {
				d.mStatusWyslania = statusyList.get(i++);
			}
		}
	}

	private boolean stockLevelExceeded(AbsDocument document) throws DaoException{

		boolean exceeded = false;

		for(PozycjaDokumentu pd : document.GetPozycje()){

			// Stock is read for the document's warehouse. The first returned entry is used, and an
			// empty result counts as 0 stock.
			List<StanyProto.Stany.Stan> stanTmp = mApi.getStanyMagazynowe(document.mMag, pd.mIdTowaru);
			pd.mStan = stanTmp.isEmpty() ? 0.0 : stanTmp.get(0).getStan();
			// For example, 5 scanned against 3 in stock counts as exceeded.
			exceeded = exceeded || (pd.getIloscSkan().doubleValue() > pd.mStan);
		}

		return exceeded;
	}

	@Override
	public void onPostExecute(ArrayList<AbsDocument> documents) {

		// A stored exception takes priority over the success callback, and it is cleared after it
		// is reported.
		if (mDaoException != null) {
			mListener.onDocumentsSendFailed(mContext.getString(R.string.error), mDaoException.getMessage());
			mDaoException = null;
		} else {
			mListener.onDocumentsSendFinish(mSentDocuments, mBalanceExceeded);
		}

		mProgressDialog.cancel();
	}

	/**
	 * True when every status code is 0, including for an empty list. A document left unsent after a
	 * rejection (no status) counts as not sent.
	 */
	private boolean wholeAssemblySentSuccessfuly(ArrayList<AbsDocument> sentDocuments) {

		boolean status = true;

		for(AbsDocument d : sentDocuments){

			if(d.mStatusWyslania == null || d.mStatusWyslania.getKod() != 0) {
				status = false;
				break;
			}
		}

		return status;
	}

	protected void deleteSuccessfullySentDocuments() {

		// The transaction is marked successful at the end but left open; doInBackground ends it.
		mDb.beginTransaction();

		// When an individual assembly was only partly accepted, no document is deleted or
		// re-saved. Only the reference positions are removed, and only those whose
		// TYP_DOK_COR_PLUS and matching TYP_DOK_COR_MINUS were both accepted.
		if(mArticleAssembly && mIndiviualAssembly && !wholeAssemblySentSuccessfuly(mSentDocuments)){

			for(AbsDocument pwDoc : mSentDocuments){

				if (pwDoc.mStatusWyslania != null && pwDoc.mStatusWyslania.getKod() == 0 &&
						pwDoc.mTypDok == AbsDocument.TYP_DOK_COR_PLUS) {

					for(AbsDocument rwDoc : mSentDocuments){

						if(rwDoc.mStatusWyslania != null && rwDoc.mStatusWyslania.getKod() == 0 &&
								rwDoc.mTypDok == AbsDocument.TYP_DOK_COR_MINUS &&
								rwDoc.mReferencePositionIdForAssembly == pwDoc.mReferencePositionIdForAssembly) {

							mPozycjaDao.deleteByPid(pwDoc.mReferencePositionIdForAssembly, mDb);
						}
					}
				}
			}
		} else {

			for (AbsDocument d : mSentDocuments) {

				if (d.mStatusWyslania != null && d.mStatusWyslania.getKod() == 0) {

					// Kept picking documents have their picked quantity reduced and are saved
					// again. Other accepted documents are marked deleted.
					if (d.mZachowanyNaKolektorze){
						d.reducePickingQuantity();
						mDokumentDao.save(d, mDb);
					}
					else {
						mDokumentDao.setAsDeleted(mDb, d.mTypDok, d.mIdSgt, true);
					}
				}
			}
		}

		mDb.setTransactionSuccessful();
	}

	/**
	 * A document matches when both its type and its id are equal.
	 */
	protected boolean documentExistsOnList(int type, int idSgt, ArrayList<AbsDocument> list) {
		for (AbsDocument d : list) {
			if (d.mTypDok == type && d.mIdSgt == idSgt) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Callback interface
	 */
	public interface TaskSendDocumentsListener{
		/**
		 * Receives the expanded list with each document's send status, and whether any assembly
		 * document exceeded stock.
		 */
		void onDocumentsSendFinish(List<? extends AbsDocument> documents, boolean stockLevelExceeded);
		void onDocumentsSendFailed(String title, String message);
	}
}
