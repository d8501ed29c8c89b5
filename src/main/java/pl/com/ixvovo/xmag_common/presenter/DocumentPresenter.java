package pl.com.ixvovo.xmag_common.presenter;

import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DocTypeAuth;
import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.PozycjaDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dao.UserSelectionDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Stan;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.UserSelection;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.LookupFields;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.ArticleFindListener;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByIdTask;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskCreateArticleOnTheFly;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskReadDocument;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSendDocuments;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskVerifyDocument;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.view.activity.BaseActivityDocumentList;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendSettings;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogStockLevelExceeded;

/**
 * Presenter dla okna edycji dokumentu.
 */
public class DocumentPresenter implements DocumentContract.Presenter
{
	// Kody powrotu, używane przez metodę showMessageByReturnCode(int).
	public interface RC
	{
		int EAN_PROCESSED = 1;                  // EAN odnaleziony i dodany do dokumentu.
		int EAN_NOT_FOUND_IN_DOCUMENT = 2;      // EAN odnaleziony w bazie, ale nie odnaleziony w dokumencie.
		int EAN_NOT_FOUND_IN_DATABASE = 3;      // EAN nie znaleziony w bazie.
		int EAN_REPEATING_DISABLED = 4;         // Brak dodania pozycji: w dokumencie już istnieje EAN i nie można go dodawać.
		int PICKING_EXTENDING_DISABLED = 5;     // Kompletacja: dodawanie nowych pozycji zablokowane.
		int PICKING_TARGET_QTY_EXCEEDED = 6;    // Przekroczenie ilości na dokumencie.
		int ARTICLE_IS_NOT_A_KIT = 7;           // Towar nie jest zestawem.
		int EAN_NOT_FOUND_IN_REF_DOC = 8;       // Towar nie istnieje na dokumencie powiązanym.
	}

	// ----------------------------------------------------------------------------------------------
	// Dependencies

	private AppCompatActivity mContext;
	private Executor mExecutor;
	private DocumentContract.View mView;
	private Podmiot mPodmiot;
	private CommonSettingsProvider mCommonSettingsProvider;
	private DbSettingsProvider mDbSettingsProvider;
	private BaseServerApi mApi;
	private SQLiteDatabase mDb;
	private final Delegates.Supplier<TowaryParametry> mTpDao; // Parametry towarów.
	private final StanyDao mStanyDao;
	private final TowarDao mTowarDao;
	private final ArticleFindListener mEanFoundListener;
	private final PositionListContract.Presenter mPositionListPresenter;
	private final Authorizations mAuthorizations;
	private final UserSelectionDao mUserSelectionDao;
	private UserSelection mUserSelection;                   // Zapamiętywane atrybuty dla dokumentu.
	private DocumentTypesDao mDocTypeDao;
	private LookupFields mScanLookupFields;

	private PozycjaDao mPozycjaDao;
	private AbsDocument mDocument;
	private int mCurrentPositionIndex; // Index pozycji otwartej do edycji.

	// ----------------------------------------------------------------------------------------------

	public DocumentPresenter(DocumentContract.View view,
							 AppCompatActivity context,
							 Podmiot podmiot,
							 CommonSettingsProvider pCommonSettingsProvider,
							 DbSettingsProvider pDbSettingsProvider,
							 BaseServerApi pApi,
							 SQLiteDatabase db,
							 PositionListContract.Presenter listPresenter,
							 ArticleFindListener eanFoundListener,
							 Authorizations authorizations,
							 Executor executor)
	{
		mExecutor = executor;
		mContext = context;
		mView = view;
		mPozycjaDao = new PozycjaDao();
		mView.setPresenter(this);

		mPodmiot = podmiot;
		mCommonSettingsProvider = pCommonSettingsProvider;
		mDbSettingsProvider = pDbSettingsProvider;
		mApi = pApi;
		mDb = db;
		mTpDao = new TowaryParametryDao(mDb, mDbSettingsProvider);
		mStanyDao = new StanyDao();
		mTowarDao = new TowarDao();
		mEanFoundListener = getEanFoundListener(eanFoundListener);
		mPositionListPresenter = listPresenter;
		mAuthorizations = authorizations;
		mUserSelectionDao = new UserSelectionDao(mDb);
		// The user selection is read once here. updateSelection saves this same object back.
		mUserSelection = mUserSelectionDao.get();
		mDocTypeDao = new DocumentTypesDao(mDb);
		mScanLookupFields = mDbSettingsProvider.getArticleLookupFields();
	}

	@Override
	public void start()
	{
		/* NOP */
	}

	public void setDocument(AbsDocument document)
	{
		mDocument = document;
		// Visible position numbers depend on whether completed positions are hidden, so they are
		// recomputed whenever the document is replaced.
		document.computeVisiblePositionNumbers(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
	}

	/**
	 * Pobiera stany magazynowe pozycji dokumentu (z serwera lub z lokalnej bazy).
	 */
	@Override
	public void readInventoryBalance()
	{
		new AsyncTask<Void, Void, Void>()
		{
			// The exception is captured on the background thread and shown in onPostExecute,
			// because the view may be touched only on the UI thread.
			private DaoException mDaoException;

			@Override
			protected void onPostExecute(Void aVoid)
			{
				super.onPostExecute(aVoid);
				mView.cancelProgressDialog();
				mView.refreshPozycjeListView(-1);

				if (mDaoException != null)
					mView.showMessage(mContext.getString(R.string.error), mDaoException.getMessage(), null);
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					fetchStock(mDb);
				}
				catch (DaoException e)
				{
					mDaoException = e;
				}
				catch (SQLException e)
				{
					mDaoException = new DaoException(e);
				}

				return null;
			}

			private void fetchStock(SQLiteDatabase db) throws DaoException
			{
				// Jeśli jesteśmy online:
				if (mApi.isConnected())
				{
					// Pobierz stany z serwera:
					mApi.getStanyMagazynoweDokumentu(mDocument, true, db);
				}
				else // Jeśli offline:
				{
					// Offline, stock for every position is read locally from the document's mMag
					// warehouse.
					for (PozycjaDokumentu p : mDocument.GetPozycje())
					{
						Stan stanMagazynu = mStanyDao.getStanMagazynu(p.mIdTowaru, mDocument.mMag, db);
						p.mStan = stanMagazynu.mStan;
						p.mRezerwacja = stanMagazynu.mRezerwa;
					}
				}
			}
		}.executeOnExecutor(getTaskExecutor());
	}

	@Override
	public void sendCurrentDocumentIfOnline()
	{
		final List<AbsDocument> documents = new ArrayList<>();
		final boolean isToBeRealized = mDocument.isArticleAssembly();
		documents.add(mDocument);

		// Warunki konieczności wyświetlenia okna ustawień wysyłania dokumentu.
		final boolean isSendSettingsRequired =
				ErpConfig.isSubiektErpFamily(mPodmiot.getErpType()) && (
				(mDocument.mKompletacja
					&& ErpConfig.isOrder(mPodmiot.getErpType(), mDocument.mTypDok)
					&& mPodmiot.getErpType() != 2)
					|| (isToBeRealized && mDocument.getPositionCount() > 1)
				);

		// Warunek konieczności sprawdzenia stanu magazynowego:
		final boolean isBalanceVerificationRequired =
				ErpConfig.isBalanceVerifiedForDocumentType(mDbSettingsProvider, mPodmiot.getErpType(), mDocument.mTypDok) && !isToBeRealized;

		// Users who may not exceed target quantities get a stricter verification, which is why the
		// negated value is passed to TaskVerifyDocument.
		final boolean canExceedOrderedStock = mAuthorizations
				.getDocumentTypeAuth(mDocument.mTypDok).canExeedTargetQuantity();

		// Budowa i wysłanie requesta z dokumentami...
		if (!mApi.isConnected())
		{
			mView.showMessage(mContext.getString(R.string.mc_server), mContext.getString(R.string.please_log_in), null);
		}
		else
		{
			// 2. Pobierz od użytkownika ustawienia wysyłania. Gdy OK:
			if (isSendSettingsRequired)
			{
				DialogDocumentSendSettings pickingDialog = new DialogDocumentSendSettings();
				pickingDialog.show(mContext,
						mDocument.mTypDok == -7,
						isToBeRealized,
						(converter, paymentFlag, isPaid) -> {
							// 1. Sprawdź stan magazynowy:
							if (isBalanceVerificationRequired) {
								mView.showProgressDialog("Sprawdzanie stanu magazynowego...", "Proszę\u00a0czekać...");

								new TaskVerifyDocument(mDocument, resultObj ->
								{
									mView.cancelProgressDialog();

									if (resultObj.mException != null) // WYSTĄPIŁ BŁĄD:
										DialogOk.show(mContext, "Błąd", resultObj.mException.getMessage(), null);
									else if (resultObj.mStockExceeded) // STAN ZOSTAŁ PRZEKROCZONY:
										mView.askUserToSendDocumentWhenStockExceeded(resultObj, userResult -> {
											if (userResult)
												new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
														converter, paymentFlag, isPaid, mDbSettingsProvider, mApi, mDb, mAuthorizations)
														.executeOnExecutor(getTaskExecutor());
										});
									else // STAN OK.
										new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
												converter, paymentFlag, isPaid, mDbSettingsProvider, mApi, mDb, mAuthorizations)
												.executeOnExecutor(getTaskExecutor());
								}, !canExceedOrderedStock, mApi, mDb)
								.executeOnExecutor(getTaskExecutor());
							}
							else // Nie trzeba sprawdzać stanów.
								new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
													  converter, paymentFlag, isPaid,
													  mDbSettingsProvider, mApi, mDb, mAuthorizations)
									.executeOnExecutor(getTaskExecutor());
						}
				, mDbSettingsProvider);
			}
			// 1. Dokument nie wymaga ustawień wysyłania, ale trzeba sprawdzić stan.
			else if (isBalanceVerificationRequired)
			{
				mView.showProgressDialog("Sprawdzanie stanu magazynowego...", "Proszę\u00a0czekać...");

				new TaskVerifyDocument(mDocument, resultObj ->
				{
					mView.cancelProgressDialog();

					if (resultObj.mException != null) // WYSTĄPIŁ BŁĄD:
						DialogOk.show(mContext, "Błąd", resultObj.mException.getMessage(), null);
					else if (resultObj.mStockExceeded) // STAN ZOSTAŁ PRZEKROCZONY:
						mView.askUserToSendDocumentWhenStockExceeded(resultObj, userResult -> {
							if (userResult)
								new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
										null, false, false,
										mDbSettingsProvider, mApi, mDb, mAuthorizations)
										.executeOnExecutor(getTaskExecutor());
						});
					else // STAN OK.
						new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
								null, false, false,
								mDbSettingsProvider, mApi, mDb, mAuthorizations)
								.executeOnExecutor(getTaskExecutor());

				}, !canExceedOrderedStock, mApi, mDb)
				.executeOnExecutor(getTaskExecutor());
			}
			// 0. Nie ma żadnych ograniczeń - wysyłam dokument.
			else
			{
				new TaskSendDocuments(documents, mContext, mDocumentsSentListener,
						null, false, false,
						mDbSettingsProvider, mApi, mDb, mAuthorizations)
						.executeOnExecutor(getTaskExecutor());
			}
		}
	}

	@Override
	public AbsDocument getDocument()
	{
		return mDocument;
	}

	@Override
	public Executor getTaskExecutor()
	{
		return mExecutor;
	}

	// Listener odpowiedzi dla akcji zapisu dokumentów na serwerze.
	// Wyświetla komunikat użytkownikowi i po zamknięciu zamyka aktywność.
	private final TaskSendDocuments.TaskSendDocumentsListener mDocumentsSentListener =
			new TaskSendDocuments.TaskSendDocumentsListener()
	{
		@Override
		public void onDocumentsSendFinish(List<? extends AbsDocument> documentList, boolean fromStockVerification)
		{
			// An empty result list shows nothing and leaves the activity open.
			if (!documentList.isEmpty())
			{
				if (fromStockVerification) // Odpowiedź po weryfikacji stanów:
				{
					for (AbsDocument d : documentList)
						if (d.mStockLevelExceeded)
							DialogStockLevelExceeded.show(mContext, d.GetPozycje());
				}
				else // Odpowiedź po zapisie dokumentów:
				{
					// The status checks below look only at the first document when a single one
					// was sent.
					if (documentList.size() > 1) // Wiele dokumentów: pokaż statusy wysłania:
						mView.showDocumentsSentStatuses(documentList);
					else if (documentList.get(0).mStatusWyslania == null) // Brak statusu wysłania:
						mView.showMessage(	R.string.document_transfer_error,
											R.string.no_status_from_server,
											null);
					else if (documentList.get(0).mStatusWyslania.getKod() != 0) // Wystąpił błąd:
						mView.showMessage(	mContext.getString(R.string.document_transfer_error),
											documentList.get(0).mStatusWyslania.getOpis(),
											null);
					else if (!documentList.get(0).mStatusWyslania.getNazwa().isEmpty())
						// Dokument wysłany i zrealizowany:
						mView.showMessage(	mContext.getString(R.string.document),
											mContext.getString(
													R.string.document_transfer_success_with_realization,
													documentList.get(0).mStatusWyslania.getNazwa()),
											(dialog, which) -> mContext.finish());
					else
					{
						// mTypDocelowy 0 means no target document was expected. The activity
						// finishes right after the message instead of waiting for it to be
						// dismissed.
						if (documentList.get(0).mTypDocelowy == 0)
						{
							// Powodzenie:
							mView.showMessage(R.string.document_transfer_success);
							mContext.finish();
						}
						else
							// Powodzenie, ale nie udało się wygenerować dokumentu docelowego.
							mView.showMessage(	mContext.getString(R.string.document),
												mContext.getString(
														R.string.document_transfer_success_realization_failed,
														ErpConfig.getDocumentTypeName(
																mPodmiot.getErpType(),
																documentList.get(0).mTypDocelowy)),
												(dialog, which) -> mContext.finish());
					}
				}
			}
		}

		@Override
		public void onDocumentsSendFailed(String title, String message)
		{
			mView.showMessage(title, message, null);
		}
	};

	/**
	 * Ustawia kontrahenta domyślnego jeśli spełnione są warunki:
	 * - Kontrahent nie jest pusty,
	 * - Typ dokumentu wymaga numeru kontrahenta,
	 * - Używanie ostatnio wybranego kontrahenta na dokumentach jest włączone w ustawieniach
	 *
	 * @param partnerSymbol Symbol ostatnio wybranego kontrahenta.
	 */
	@Override
	public void setDefaultPartner(String partnerSymbol)
	{
		// A null or empty symbol, or a document type without a partner, leaves the stored defaults
		// unchanged.
		if (partnerSymbol != null && !partnerSymbol.isEmpty()
			&& ErpConfig.isPartnerRequiredForDocumentType(mPodmiot.getErpType(), getDocument().mTypDok))
		{
			final int podmiotType = ErpConfig.getPartnerTypeByDocumentType(mPodmiot.getErpType(), getDocument().mTypDok);

			// Partner type 2 updates the customer default and type 1 the vendor default. Each
			// update happens only when its setting is on, and both settings default to true.
			if (podmiotType == 2
					&& mDbSettingsProvider.getBoolean("last_customer_as_default", true))
				mDbSettingsProvider.setString("default_customer_symbol", partnerSymbol);

			else if (podmiotType == 1
					&& mDbSettingsProvider.getBoolean("last_vendor_as_default", true))
				mDbSettingsProvider.setString("default_vendor_symbol", partnerSymbol);
		}
	}

	@Override
	public boolean positionExistsOnDocument(long idDokumentu, long idTowaru)
	{
		return mPozycjaDao.positionExistsOnDocument(idDokumentu, idTowaru, mDb);
	}

	@Override
	public boolean isInventory()
	{
		return ErpConfig.isInventory(mPodmiot.getErpType(), mDocument.mTypDok);
	}

	@Override
	public boolean isPackageDescriptionSupported()
	{
		return !mDocument.mKompletacja
			&& ErpConfig.isPackageDescriptionSupported(mPodmiot.getErpType(), mDocument.mTypDok);
	}

	/**
	 * @return Gdy true, dokument jest przesunięciem magazynowym.
	 */
	private boolean isStockTransfer()
	{
		return ErpConfig.isStockTransfer(mPodmiot.getErpType(), mDocument.mTypDok);
	}

	@Override
	public void applyDefaultSelection(UserSelection selection)
	{
		// A warehouse id of 0 means nothing is stored, so the document's value is kept. The second
		// warehouse applies only to stock transfers.
		if (selection.getWarehouse1Id() != 0)
			mDocument.mMag = selection.getWarehouse1Id();

		if (isStockTransfer() && selection.getWarehouse2Id() != 0)
			mDocument.mMagDocelowy = selection.getWarehouse2Id();
	}

	@Override
	public void updateSelection()
	{
		mUserSelection.setWarehouse1Id(mDocument.mMag);

		// The target warehouse is remembered only for stock transfers.
		if (isStockTransfer())
			mUserSelection.setWarehouse2Id(mDocument.mMagDocelowy);

		mUserSelectionDao.save(mUserSelection);
	}

	@Override
	public void updatePartnerId(List<StatusKontrahenta> statuses)
	{
		// Jeśli kontrahent powstał on-the-fly, podmiana id na dane z serwera:
		if (mDocument != null && mDocument.mKontrahent < 0)
			for (StatusKontrahenta status : statuses)
				if (mDocument.mKontrahent == status.mPartner.mIdSgt && status.isSuccess() && status.mStatus.getIdOrLength() > 0)
					mDocument.mKontrahent = status.mStatus.getIdOrLength();
	}

	/**
	 * Wyświetla komunikat w zależności od kodu powrotu (return code) po interpretacji kodu kreskowego.
	 *
	 * @param rc Kod powrotu.
	 */
	@Override
	public void showMessageByReturnCode(int rc)
	{
		switch (rc)
		{
			case RC.EAN_NOT_FOUND_IN_DATABASE:
				mView.showMessage(R.string.article_not_found);
				mView.playError();
				break;
			case RC.EAN_REPEATING_DISABLED:
				mView.showMessage(R.string.code_already_exists_in_doc);
				mView.playError();
				break;
			case RC.PICKING_EXTENDING_DISABLED:
				mView.showMessage(R.string.information, R.string.completion_extending_disabled, null);
				mView.playError();
				break;
			case RC.PICKING_TARGET_QTY_EXCEEDED:
				mView.showMessage(R.string.error, R.string.picking_qty_exceeded, null);
				mView.playError();
				break;
			case RC.ARTICLE_IS_NOT_A_KIT:
				mView.showMessage(R.string.article_is_not_a_kit);
				mView.playError();
				break;
			case RC.EAN_NOT_FOUND_IN_REF_DOC:
				mView.showMessage(R.string.error, R.string.article_not_exist_on_reference_doc, null);
				mView.playError();
				break;
		}
		// W pozostałych przypadkach komunikat nie jest wyświetlany.
	}

	@Override
	public double getQuantityToAdd(BarcodeInfo barcodeInfo)
	{
		// A quantity embedded in the barcode overrides the configured default quantity.
		if (barcodeInfo.isQuantityCode())
			return barcodeInfo.getQuantityCode().mQuantity;
		else
			return mDbSettingsProvider.getDefaultQuantity();
	}

	@Override
	public int getCurrentPositionIndex()
	{
		return mCurrentPositionIndex;
	}

	@Override
	public void setCurrentPosition(int newIndex)
	{
		mCurrentPositionIndex = newIndex;
	}

	@Override
	public void copyExistingPosition(PozycjaDokumentu position,
									 double qty,
									 Uom uom,
									 ArticleFindListener eanFoundListener,
									 BarcodeInfo barcodeInfo,
									 List<PozycjaPartia> partie)
	{
		mDocument.clearPositionHighlight();

		// With fast scan on, the position is duplicated locally. Otherwise the article is looked
		// up again by id, and the result goes through eanFoundListener.
		if (mDbSettingsProvider.getBoolean("pref_fast_scan", true))
		{
			// The copy gets mIdSgt and mIloscSgt set to zero, so these values are not carried over
			// from the copied position. The quantity scanned now is then set on it.
			PozycjaDokumentu duplicate = new PozycjaDokumentu(position);

			duplicate.mIdSgt = 0;
			duplicate.mIloscSgt = PozycjaDokumentu.getDecimalQuantity(0.0);

			// Jeśli podano jednostkę skanu, narzuć ją:
			if (!uom.mName.isEmpty())
				duplicate.setScanUom(uom.mName, uom.mRatio);

				// W przeciwnym razie narzuć jednostkę podstawową:
			else if (!position.mJmPodst.isEmpty())
				duplicate.setScanUom(position.mJmPodst, BigDecimal.ONE);

			duplicate.setIloscSkan(qty, uom.mRatio.doubleValue());
			duplicate.mFlagPositionAdded = true; // Pozycja dodana w trakcie sesji.

			mDocument.GetPozycje().add(duplicate);
			mView.notifyDocumentModification();
		}
		else
		{
			FindArticleByIdTask task =
					new FindArticleByIdTask(mContext,
											eanFoundListener,
											position.mIdTowaru,
											getStockIdForInventoryBalance(),
											mCommonSettingsProvider,
											mDbSettingsProvider,
											mApi,
											mDb,
											barcodeInfo,
											mTowarDao,
											mStanyDao,	partie);
			task.executeOnExecutor(getTaskExecutor());
		}
	}

	@Override
	public int getStockIdForInventoryBalance()
	{
		// A stock transfer reads stock from mMag only. Other types pass the sum of both warehouse
		// ids, so when one of them is 0 the other is used, e.g. mMag 3 and mMagDocelowy 0 give 3.
		return ErpConfig.isStockTransfer(mPodmiot.getErpType(), getDocument().mTypDok)
				? getDocument().mMag
				: getDocument().mMag + getDocument().mMagDocelowy;
	}

	@Override
	public int addQuantityToExistingPositionsOrCopyPosition(int positionIdWithTheSameEan,
															double qty,
															Uom uom,
															boolean pickingMode,
															boolean mergingAllowed,
															BarcodeInfo barcodeInfo,
															ArticleFindListener eanFoundListener,
															boolean showErrorIfEanNotFoundInDoc,
															List<PozycjaPartia> partie)
	{
		mDocument.clearPositionHighlight();
		final DocTypeAuth auth = mAuthorizations.getDocumentTypeAuth(mDocument.mTypDok);
		final PozycjaDokumentu lastPosition = getDocument().findLastPositionByArticleId(positionIdWithTheSameEan);

		if (!pickingMode) // POZA KOMPLETACJĄ:
		{
			if (mergingAllowed) // Grupowanie włączone: dopisz do istniejącej pozycji:
			{
				setCurrentPosition(getDocument().findLastPositionNumberByArticleId(positionIdWithTheSameEan));
				// lastPosition is not checked for null here. processEanIfAlreadyExists returns
				// EAN_NOT_FOUND_IN_DOCUMENT before calling this method when the article is absent,
				// so any other caller must also guarantee the article is on the document.
				lastPosition.addIloscSkan(qty, uom.mRatio.doubleValue());
				lastPosition.mFlagPositionModified = true;
				// Synchronizuj partie:
				lastPosition.mergeBatchList(partie, mTowarDao.findUomListByArticle(positionIdWithTheSameEan, mDb));
			}
			else // Grupowanie wyłączone: kopiuj pozycję:
			{
				// With merging off and the flag false, the caller gets EAN_NOT_FOUND_IN_DOCUMENT
				// and creates a fresh position itself. Otherwise the last position of the article
				// is copied.
				if (!showErrorIfEanNotFoundInDoc)
					return RC.EAN_NOT_FOUND_IN_DOCUMENT;

				copyExistingPosition(lastPosition, qty, uom, eanFoundListener, barcodeInfo, partie);
			}
		}
		else // KOMPLETACJA:
		{
			// Czy pozostało wystarczająco do kompletacji?
			if (getDocument().getRemainingQuantityInBaseUom(positionIdWithTheSameEan).doubleValue()
					< uom.mRatio.doubleValue() * qty
					&& !auth.canExeedTargetQuantity())
			{
				if (lastPosition != null)
					lastPosition.mHighlighted = true;
				return RC.PICKING_TARGET_QTY_EXCEEDED;
			}

			// Kompletuj pozycje na dokumencie:
			int position = -1;

			for (PozycjaDokumentu p : getDocument().GetPozycje())
			{
				position++;

				// Jeśli pozycja dotyczy tego towaru i ilość do kompletacji jest >0:
				if (qty > 0.0 && p.mIdTowaru == positionIdWithTheSameEan)
				{
					final double remainingQtyInBaseUom = p.getRemainingQuantityInBaseUom().doubleValue();

					if (remainingQtyInBaseUom > 0.0)
					{
						double qtyToAddInSelectedUom = remainingQtyInBaseUom;

						// Jeśli ilość wymagana do skompletowania jest mniejsza niż wprowadzona, ogranicz wprowadzaną:
						if (qtyToAddInSelectedUom > qty * uom.mRatio.doubleValue())
							qtyToAddInSelectedUom = qty * uom.mRatio.doubleValue();

						// The amount here is already in base units, so the ratio passed is 1.0.
						// Passing uom.mRatio again would multiply the quantity a second time.
						p.addIloscSkan(qtyToAddInSelectedUom, 1.0);
						p.mFlagPositionModified = true;
						// qty is in the selected unit, while the remaining quantities are in base
						// units, so the amount just added is divided back by the ratio. For
						// example, with ratio 12 and qty 2 (24 base units), a position with 10
						// remaining takes 10 and qty drops to 2 − 10/12 ≈ 1.167. The next position
						// with 20 remaining then takes 14, and qty reaches 0.
						qty -= qtyToAddInSelectedUom / uom.mRatio.doubleValue();
						setCurrentPosition(position);
					}
				}
			}

			// Ilość ponad wymaganą dopisz do ostatniej pozycji towaru:
			if (qty > 0.0 && auth.canExeedTargetQuantity())
			{
				final PozycjaDokumentu p =
						getDocument().findLastPositionByArticleId(positionIdWithTheSameEan);

				setCurrentPosition(getDocument().findLastPositionNumberByArticleId(positionIdWithTheSameEan));
				p.addIloscSkan(qty, uom.mRatio.doubleValue());
				p.mFlagPositionModified = true;
			}
		}

		return RC.EAN_PROCESSED;
	}

	@Override
	public PozycjaDokumentu getCurrentPosition()
	{
		// This relies on mCurrentPositionIndex being a valid index into GetPozycje(). Otherwise
		// List.get throws IndexOutOfBoundsException.
		return getDocument().GetPozycje().get(getCurrentPositionIndex());
	}

	@Override
	public ArticleFindListener getEanFoundListener()
	{
		return mEanFoundListener;
	}

	/**
	 * Listener wywoływany po wyszukaniu towaru po zeskanowaniu kodu.
	 * Dodaje towar do dokumentu lub wyświetla odpowiedni komunikat.
	 */
	private ArticleFindListener getEanFoundListener(final ArticleFindListener eanFoundListener)
	{
		return (foundArticle, barcodeInfo, wielokod, partie) ->
		{
			// Article parameters are fetched again on each scan, so changes made in the meantime
			// are picked up.
			final TowaryParametry parametry = mTpDao.get();
			mDocument.clearPositionHighlight();
			double defaultQty = getQuantityToAdd(barcodeInfo);
			// 0 matches no case in showMessageByReturnCode, so nothing is shown or played for it.
			int rc = 0; // 0: brak dodatkowego komunikatu.

			// Korekta ilości o ilość partii:
			if (partie != null && !partie.isEmpty())
			{
				BigDecimal sum = BigDecimal.ZERO;
				for (PozycjaPartia p : partie)
					sum = sum.add(p.getQuantity());

				// The batch total replaces the default quantity only when it is larger, and the
				// comparison is done in BigDecimal. For example, a default of 1 with batches 2 + 3
				// gives 5, while a default of 10 with the same batches stays 10.
				if (sum.compareTo(PozycjaDokumentu.getDecimalQuantity(defaultQty)) > 0)
					defaultQty = sum.doubleValue();
			}

			// Nie znaleziono towaru o danym EAN:
			if (foundArticle == null)
			{
				mView.playError();

				// When EAN is required to be numeric, a non-numeric code is rejected outright,
				// without the foreign-code action.
				if (parametry.getEanNumeryczny() && !barcodeInfo.isNumericOnly())
					mView.showMessage(R.string.error_ean_must_be_numeric_only);
				else
				{
					mView.showMessage(R.string.article_not_found);
					mView.performForeignCodeAction(barcodeInfo);
				}
			}
			// Znaleziono towar:
			else
			{
				// Jeśli edytowany dokument to kompletacja, a towar nie jest zestawem:
				if (getDocument().isArticleAssembly() && foundArticle.mRodzaj != 8)
				{
					rc = RC.ARTICLE_IS_NOT_A_KIT;
				}
				else
				{
					// Wybierz pasującą jednostkę:
					final String jmPlus = PozycjaDokumentu.getSuitableUom(ErpConfig.isPurchaseDocument(
							mPodmiot.getErpType(), getDocument().mTypDok),
							ErpConfig.isSalesDocument(mPodmiot.getErpType(), getDocument().mTypDok),
							foundArticle);
					final BigDecimal jmPlusPrzelicznik = foundArticle.getUomRatio(jmPlus);

					// When a multi-code was scanned, its unit wins over the unit chosen from the
					// document direction.
					rc = processEanIfAlreadyExists(foundArticle.mIdTowaru,
												   defaultQty,
												   (wielokod == null) ? new Uom(jmPlus, jmPlusPrzelicznik) : new Uom(wielokod),
												   barcodeInfo,
												   eanFoundListener,
												   true,
												   partie);
					// Because true is passed above, this code comes back only when the article has
					// no position on the document yet. Only then is a new position considered.
					if (rc == RC.EAN_NOT_FOUND_IN_DOCUMENT)
					{
						AbsDocument document = getDocument();

						// Odnaleziony towar musi istnieć na dokumencie powiązanym:
						if (mPodmiot.getErpType() == 3
								&& document.mTypDok == 100000
								&& !positionExistsOnDocument(document.mIdDokumentuPowiazanego, foundArticle.mIdTowaru))
							rc = RC.EAN_NOT_FOUND_IN_REF_DOC;
						// Kompletacja nierozszerzalna:
						else if (document.mKompletacja && !isInventory()
								 && !mAuthorizations.getDocumentTypeAuth(document.mTypDok)
								 .canAddPositionsOnPicking())
							rc = RC.PICKING_EXTENDING_DISABLED;
						else // Wszystko ok: dodaj towar do pozycji:
							rc = addNewPosition(foundArticle, wielokod, defaultQty, partie);
					}
					else
						mView.notifyDocumentModification();
				}
			}

			showMessageByReturnCode(rc);
		};
	}

	/**
	 * Dodaje do dokumentu nową pozycję na podstawie towaru, wielokodu i ilości.
	 *
	 * @param foundArticle   Towar, który ma zostać dodany.
	 *                       Nie może być null.
	 * @param wielokod       Jeśli podany i ma jednostkę, pozycja otrzymuje jego jednostkę skanu.
	 * @param defaultQty     Ilość wprowadzana do pozycji.
	 * @param partie         Partie pozycji.
	 * @return Kod błędu zgodny z typami RC lub EAN_PROCESSED.
	 */
	private int addNewPosition(Towar foundArticle, Wielokod wielokod, double defaultQty, List<PozycjaPartia> partie)
	{
		final PozycjaDokumentu newPosition = new PozycjaDokumentu(foundArticle,
				getDocument().mTypDok,
				ErpConfig.isPurchaseDocument(mPodmiot.getErpType(), getDocument().mTypDok),
				ErpConfig.isSalesDocument(mPodmiot.getErpType(), getDocument().mTypDok),
				mDbSettingsProvider.getPriceForDocument(getDocument().mTypDok, foundArticle.mCeny, mTpDao, mDocTypeDao).doubleValue());
		newPosition.setBatchList(partie, foundArticle.getAllUom());
		newPosition.mFlagPositionAdded = true; // Pozycja dodana w trakcie sesji.

		BigDecimal ratio;
		Uom scanUom;

		// A multi-code with a unit overrides the position's unit. Otherwise the unit the position
		// got from the article is used, and its ratio converts defaultQty.
		if (wielokod != null && !wielokod.mJm.isEmpty())
		{
			scanUom = new Uom(wielokod);
			newPosition.setScanUom(scanUom.mName, scanUom.mRatio);
		}
		else
			scanUom = new Uom(newPosition);

		ratio = scanUom.mRatio;
		newPosition.setIloscSkan(defaultQty, ratio.doubleValue());

		// Kontynuacja skanowania:
		if (mDbSettingsProvider.getBoolean("pref_fast_scan", true))
		{
			// Dodaj do listy:
			getDocument().GetPozycje().add(newPosition);
			mView.notifyDocumentModification();
			return DocumentPresenter.RC.EAN_PROCESSED;
		}
		else
			return addPositionAndEnterForm(newPosition, foundArticle);
	}

	// Dodaje pozycję do listy i otwiera formularz edycji.
	@Override
	public int addPositionAndEnterForm(PozycjaDokumentu newPosition, Towar foundArticle)
	{
		mDocument.clearPositionHighlight();
		newPosition.mHighlighted = true;

		// Odnaleziony towar musi istnieć na dokumencie powiązanym:
		AbsDocument document = getDocument();
		// This check runs before the position is added. On failure the position is not added and
		// no form opens, but it has already been marked highlighted.
		if (mPodmiot.getErpType() == 3
				&& document.mTypDok == 100000
				&& !positionExistsOnDocument(document.mIdDokumentuPowiazanego, foundArticle.mIdTowaru))
		{
			return RC.EAN_NOT_FOUND_IN_REF_DOC;
		}

		// Dodaj do listy:
		getDocument().GetPozycje().add(newPosition);
		// The new position is always last in the list, so its index is size − 1.
		setCurrentPosition(getDocument().GetPozycje().size() - 1); // Zapamiętaj.
		mView.openNewPositionForm(foundArticle);

		return DocumentPresenter.RC.EAN_PROCESSED;
	}

	/**
	 * Sprawdza, czy dokument zawiera pozycję o danym EAN i jeśli tak, obsługuje ją.
	 * @param barcodeInfo           Obiekt skanu z ilością, konfiguracją, EAN i przedrostkiem.
	 * @param selectedUom           Wybrana jednostka.
	 * @param eanFoundListener		Listener towaru.
	 * @return 	Kod błędu zgodny z typami RC lub EAN_PROCESSED.
	 */
	@Override
	public int processEanIfAlreadyExists(BarcodeInfo barcodeInfo, Uom selectedUom, ArticleFindListener eanFoundListener)
	{
		double defaultQty = getQuantityToAdd(barcodeInfo);
		final String eanOnly = barcodeInfo.getBarcode();
		PozycjaDokumentu lastPosition;
		// The document is searched by EAN only when EAN is among the configured lookup fields. No
		// batches are passed on this path.
		if (mScanLookupFields.ean && (lastPosition = getDocument().findLastPositionByEan(eanOnly)) != null)
			return processEanIfAlreadyExists(lastPosition.mIdTowaru, defaultQty, selectedUom, barcodeInfo, eanFoundListener, true, null);
		return RC.EAN_NOT_FOUND_IN_DOCUMENT;
	}

	/**
	 * Sprawdza, czy dokument zawiera pozycję z danym towarem i jeśli tak, obsługuje ją.
	 * @param positionIdWithTheSameEan  Id towaru, który może być dodany, gdy znaleziono go na liście.
	 * @param defaultQty            	Ilość, która ma zostać wprowadzona do pozycji.
	 * @param selectedUom           	Wybrana jednostka dokumentu.
	 * @param barcodeInfo           	Obiekt skanu z ilością, konfiguracją, EAN i przedrostkiem.
	 * @param eanFoundListener			Listener towaru.
	 * @param showErrorIfEanNotFoundInDocument Gdy false i grupowanie wyłączone, zwracany jest
	 * 										   EAN_NOT_FOUND_IN_DOCUMENT zamiast kopiowania pozycji.
	 * @return Kod błędu zgodny z typami RC lub EAN_PROCESSED.
	 */
	@Override
	public int processEanIfAlreadyExists(int positionIdWithTheSameEan,
										 double defaultQty,
										 Uom selectedUom,
										 BarcodeInfo barcodeInfo,
										 ArticleFindListener eanFoundListener,
										 boolean showErrorIfEanNotFoundInDocument,
										 List<PozycjaPartia> partie)
	{
		mDocument.clearPositionHighlight();
		final boolean mergeArticles = mDbSettingsProvider.getBoolean("pref_merge_articles", true);
		// Picking mode follows the document's mKompletacja flag, not any per-scan choice.
		final boolean forcePickingMode = getDocument().mKompletacja;
		final boolean isInventory = isInventory();

		// Ustaw bieżącą pozycję na ostatnią pozycję z tym towarem:
		setCurrentPosition(getDocument().findLastPositionNumberByArticleId(positionIdWithTheSameEan));
		final PozycjaDokumentu lastPosition = getDocument().findLastPositionByArticleId(positionIdWithTheSameEan);

		// W dokumencie inwentaryzacyjnym EAN może się powtarzać nawet wielokrotnie.

		// EAN nie istnieje w dokumencie:
		if (lastPosition == null)
		{
			return RC.EAN_NOT_FOUND_IN_DOCUMENT;
		}
		// EAN istnieje, ale blokada powtarzania kodów ON:
		else if (!forcePickingMode && !isInventory
				 && mDbSettingsProvider.getBoolean("pref_code_repeating_lock", false))
		{
			lastPosition.mHighlighted = true;
			return RC.EAN_REPEATING_DISABLED;
		}
		// EAN istnieje, ale tryb szybkiego skanu wyłączony i (kompletacja ON lub inwentaryzacja ON lub grupowanie ON):
		else if (!mDbSettingsProvider.getBoolean("pref_fast_scan", true) &&
				 (forcePickingMode || isInventory || mergeArticles))
		{
			lastPosition.mHighlighted = true;
			mPositionListPresenter.getView().displayDialogQuantity(
					getCurrentPositionIndex(),
					(dQty, selectedUom1, markAsCompleted, l) -> {
							showMessageByReturnCode(
									addQuantityToExistingPositionsOrCopyPosition(positionIdWithTheSameEan,
											dQty,
											selectedUom1,
											forcePickingMode,
											mergeArticles,
											barcodeInfo,
											eanFoundListener,
											true,
											l)
							);
							mView.notifyDocumentModification();
					},
					defaultQty,
					true,
					lastPosition.mNazwa,
					lastPosition.getUom(),
					lastPosition.mIloscSgt.doubleValue(),
					lastPosition.mJm,
					false,
					partie);

			return RC.EAN_PROCESSED;
		}
		else
			return addQuantityToExistingPositionsOrCopyPosition(positionIdWithTheSameEan,
																defaultQty,
																selectedUom,
																forcePickingMode,
																mergeArticles,
																barcodeInfo,
																eanFoundListener,
																showErrorIfEanNotFoundInDocument,
																partie);
	}

	/**
	 * Ustawia pozycje dokumentu inwentaryzacyjnego na podstawie
	 * towarów z magazynu dokumentu.
	 */
	@Override
	public void setPositionsForEmptyInventory()
	{
		// The position list is rebuilt from the stock of the document's warehouse (the one the
		// balance is read for), so visible numbers are recomputed too.
		getDocument().SetPozycje(mPozycjaDao.FindByStock(getStockIdForInventoryBalance(), mDb));
		getDocument().computeVisiblePositionNumbers(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
	}

	@Override
	public UserSelection getUserSelection()
	{
		return mUserSelectionDao.get(getDocument().mTypDok, getDocument().mUzytkownik);
	}

	@Override
	public void setPartner(Kontrahent k)
	{
		int requiredType = ErpConfig.getPartnerTypeByDocumentType(
				mPodmiot.getErpType(),
				getDocument().mTypDok);

		// A partner with type 0 is accepted for any document. Any other type must equal the type
		// this document requires.
		if (k.mTyp != 0
				&& k.mTyp != requiredType)
		{
			String message = mContext.getString(
					R.string.warn_invalid_partner_type_for_document,
					(requiredType == 1)
							? mContext.getString(R.string.partner_type_vendor)
							: mContext.getString(R.string.partner_type_customer));

			mView.showMessage(mContext.getString(R.string.partner), message, null);
		}
		else
			getDocument().setPartner(k);
	}

	@Override
	public void updateArticleIds(List<StatusTowaru> statuses)
	{
		// Jeśli towar powstał on-the-fly, podmiana id na dane z serwera:
		if (getDocument() != null && getDocument().GetPozycje() != null)
			for (PozycjaDokumentu pd : getDocument().GetPozycje())
				if (pd.mIdTowaru < 0)
					for (StatusTowaru status : statuses)
						if (status.mTowar.mIdTowaru == pd.mIdTowaru && status.isSuccess()
								&& status.mStatus.getIdOrLength() > 0)
							pd.mIdTowaru = status.mStatus.getIdOrLength();
	}

	/**
	 * Tworzy nowy towar on-the-fly na podstawie zeskanowanego kodu.
	 */
	@Override
	public void createArticleOnTheFly(BarcodeInfo barcodeInfo)
	{
		// The permission check comes first, so a user without it never sees the name error.
		if (!mAuthorizations.canCreateArticles())
		{
			mView.showMessage(R.string.permission_denied_create_article);
			return;
		}
		else if (StringUtils.isTextFieldEmptyForSubiekt(mDbSettingsProvider.getString("pref_default_article_name", "Nowy towar")))
		{
			mView.showMessage(R.string.err_empty_default_article_name);
			return;
		}

		new TaskCreateArticleOnTheFly(barcodeInfo.getBarcode(), mContext,
				towar ->
				{
					// A null article means creation failed, and nothing more happens. The new
					// article goes through the same scan listener without a multi-code or batches.
					if (towar != null)
						getEanFoundListener().onArticleFound(
								towar,
								barcodeInfo,
								null, null);
				},
				mDbSettingsProvider.getDefaultArticleName(mDb),
				mApi, mDb)
				.executeOnExecutor(getTaskExecutor());
	}

	@Override
	public void readDocument(Bundle savedInstanceState, Intent bundle)
	{
		int currentDocumentType = bundle.getIntExtra(BaseActivityDocumentList.EXTRA_DOCUMENT_TYPE, 0);
		int currentDocumentId = bundle.getIntExtra(BaseActivityDocumentList.EXTRA_DOCUMENT_ID, 0);
		int delegateDocumentType = bundle.getIntExtra(BaseActivityDocumentList.EXTRA_SOURCE_DOCUMENT_TYPE, 0);
		int delegateDocumentId = bundle.getIntExtra(BaseActivityDocumentList.EXTRA_SOURCE_DOCUMENT_ID, 0);
		// This reads through the singleton's writable database rather than mDb.
		final SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();

		new TaskReadDocument(pair ->
				{
					if (pair.first != null)
					{
						setDocument((AbsDocument) pair.first);

						// Remembered warehouses are applied only to new documents, never to ones
						// already saved.
						if (getDocument().isNewDocument())
							applyDefaultSelection(mUserSelection);
						if (getDocument().isReadOnly())
							mView.showMessage(R.string.document_is_read_only);
						// Jeżeli lista nie jest pusta, trzeba wyświetlić stany i użytkownik ma uprawnienie:
						if (!getDocument().GetPozycje().isEmpty()
							&& (mPositionListPresenter.getListFieldsToDisplay().mStock
								|| mPositionListPresenter.getListFieldsToDisplay().mReservedStock)
							&& mAuthorizations.getDocumentTypeAuth(getDocument().mTypDok).canViewAvailability())
						{
							// This dialog is cancelled in readInventoryBalance's onPostExecute.
							mView.showProgressDialog(
									mContext.getString(R.string.inventory_balance_reading),
									mContext.getString(R.string.please_wait));
							readInventoryBalance(); // Odczytaj stany.
						}
					}
					// This is called even when no document was read, in which case the first value
					// is null.
					mView.notifyDocumentPreloaded((AbsDocument) pair.first, (AbsDocument) pair.second, savedInstanceState);
				},
				mContext,
				currentDocumentType,
				currentDocumentId,
				delegateDocumentType,
				delegateDocumentId,
				(currentDocumentType == -8)
						? mDbSettingsProvider.getString("pref_default_remark_for_zk", "")
						: "",
				mDbSettingsProvider,
				mApi, db).executeOnExecutor(getTaskExecutor());
	}
}
