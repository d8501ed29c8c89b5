/*
 * Holds one article being created or edited, checks its fields, and saves or deletes it either
 * through the server API or in the local SQLite database. The constructor reads the stock, unit,
 * VAT-rate and group lists once and registers the presenter with the view. A save starts at
 * checkForConflictsAndSaveArticle, which runs a conflict lookup on the shared executor and, when
 * no other article clashes, calls saveArticle; saveArticle sends the article when the API reports
 * a connection and otherwise writes it in a local transaction. The mIsSaving flag blocks
 * overlapping saves and is cleared when a save finishes, fails or is rejected. Outcomes are
 * reported by calling onNewArticleCreated, onExistingArticleModified or onArticleDeleted.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.LookupFields;
import pl.com.ixvovo.xmag_common.model.QuantityCode;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.FindConflictingArticleTask;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskFindDocumentByArticle;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSendArticle;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.util.StringUtils;

/**
 * Serves both the article screen and the extra-units screen, so both work on the same mArticle
 * instance.
 */
public abstract class ArticlePresenter extends PrintArticle implements ArticleContract.Presenter,
		ExtraUnitsContract.Presenter {
	private ParametersDao mParamDao;
	private TowarDao mTowarDao;
	private JednostkiMiaryDao mJednostkiDao;

	private Towar mArticle;
	/**
	 * Set together with the article by setArticle and returned unchanged by isEditable.
	 */
	private boolean mIsArticleEditable;
	private ArticleContract.View mView;
	private TowaryParametry mTowaryParametry;
	/**
	 * Read once in the constructor; getStockName searches this list by id.
	 */
	private List<Magazyn> mStocks;
	private ArrayList<String> mUnits;
	private ArrayList<StawkaVat> mVatRates;
	private ArrayList<GrupaTowarowa> mGroups;
	private Podmiot mPodmiot;

	private BaseServerApi mApi;
	private CommonSettingsProvider mCommonSettingsProvider;
	private DialogShownListener mDialogShownListener;

	/**
	 * Guard against starting a second save while one is running; set in
	 * checkForConflictsAndSaveArticle and cleared when that save ends.
	 */
	private boolean mIsSaving;

	private DokumentDao mDokumentDao;

	private final Executor mExecutor;

	private Authorizations mAuth;

	public ArticlePresenter(AppCompatActivity activity, ArticleContract.View view,
			Podmiot podmiot, CommonSettingsProvider commonSettingsProvider,
			DbSettingsProvider dbSettingsProvider,
			BaseServerApi api, TowaryParametry towaryParametry,
			SQLiteDatabase db, DialogShownListener dialogShownListener, Executor executor,
			Authorizations auth) {
		super(activity, dbSettingsProvider, db, view);
		mParamDao = new ParametersDao();
		mExecutor = executor;
		mTowarDao = new TowarDao();
		mJednostkiDao = new JednostkiMiaryDao();
		mView = view;
		StawkiVatDao stawkiDao = new StawkiVatDao();
		GrupyDao groupDao = new GrupyDao();
		mTowaryParametry = towaryParametry;
		// The lookup lists are read only here, so rows added to those tables later do not appear
		// until a new presenter is built.
		mStocks = new MagazynDao().findAll(mDb);
		mUnits = mJednostkiDao.findAll(mDb);
		mVatRates = stawkiDao.getStawki(mDb);
		mGroups = groupDao.findAll(mDb);
		mPodmiot = podmiot;
		mView.setPresenter(this);

		mApi = api;

		mCommonSettingsProvider = commonSettingsProvider;
		mDialogShownListener = dialogShownListener;
		mIsSaving = false;

		// getEntity() returns mPodmiot, so this line depends on mPodmiot having been assigned
		// above.
		mDokumentDao = new DokumentDao(mContext, getEntity().getErpType());
		mAuth = auth;
	}

	@Override
	public void start() {

	}

	@Override
	public Towar getArticle() {
		return mArticle;
	}

	@Override
	public void setArticle(Towar article, boolean isEditable) {
		mArticle = article;
		mIsArticleEditable = isEditable;
		// Clearing the guard lets a newly loaded article be saved even if an earlier save left the
		// flag set.
		mIsSaving = false;
	}

	// Sends the article to the server when connected, otherwise stores it in the local database
	private void saveArticle() {
		if (mArticle != null) {
			if (mApi.isConnected()) {
				sendCurrentArticle();
			} else {
				saveArticleLocally();
			}
		} else {
			// Nothing to save, so release the guard taken by checkForConflictsAndSaveArticle.
			mIsSaving = false;
		}
	}


	private void saveArticleLocally () {
		try {
			mDb.beginTransaction();
			// An id of 0 marks an article not yet stored; it is read before Save so the
			// new-or-modified decision reflects the state before the write.
			boolean isNewArticle = mArticle.mIdTowaru == 0;
			mTowarDao.Save(mArticle, mDb, true);
			// The base unit is written in the same transaction as the article, so both are
			// committed or rolled back together.
			mJednostkiDao.addIfNotExist(mArticle.mJmPodst, mDb);
			mDb.setTransactionSuccessful();
			// The dialog and the outcome hooks below run while the transaction is still open; it
			// is committed only in the finally block.
			mView.cancelProgressDialog();
			if (isNewArticle) {
				saveDefaultArticleNameAndSymbol(mArticle.mNazwa, mArticle.mSymbol);
				onNewArticleCreated(mArticle);
			} else {
				onExistingArticleModified(mArticle);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			mView.showMessage(
					mContext.getString(R.string.database_write_error),
					e.getMessage(), null);
		} finally {
			// Checking inTransaction covers the case where beginTransaction itself threw, so
			// endTransaction is only called on an open transaction.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			mIsSaving = false;
		}
	}

	@Override
	public ArrayList<String> getArticleUnits() {
		ArrayList<String> units = new ArrayList<>();
		// Index 0 is a fixed placeholder for the base unit, so position i+1 in the result matches
		// mJednostkiDodatkowe entry i; with two extra units the list has three entries.
		units.add("[ jednostka podstawowa ]");
		for (JednostkaDodatkowa element : mArticle.mJednostkiDodatkowe) {
			units.add(element.mNazwa);
		}
		return units;
	}

	@Override
	public boolean deleteArticle() {
		boolean result = false;
		try {
			mDb.beginTransaction();
			mTowarDao.delete(mArticle.mIdTowaru, mDb);
			mArticle = null;
			mDb.setTransactionSuccessful();
			result = true;
			mView.cancelProgressDialog();
		} catch (SQLException e) {
			e.printStackTrace();
			mView.showMessage(
					mContext.getString(R.string.database_error),
					e.getMessage(), null);
		} finally {
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
		}
		// Unlike the save path, the deletion hook runs only after the transaction has been ended.
		if (result) {
			onArticleDeleted();
		}
		return result;
	}

	private void sendCurrentArticle() {
		// Captured before sending because the success path overwrites mIdTowaru with the server's
		// id.
		final boolean newArticle = mArticle.isArticleCreatedLocally();
		new TaskSendArticle(mArticle, mContext, new TaskSendArticle.TaskSendArticleListener() {
			@Override
			public void onArticlesSendFinish(
					StatusTowaru status) {
				mIsSaving = false;
				if (status.isSuccess()) {
					// The id returned by the server replaces the local one, so later edits refer
					// to the server record.
					mArticle.mIdTowaru = status.mStatus.getIdOrLength();
					mView.cancelProgressDialog();
					if (newArticle) {
						saveDefaultArticleNameAndSymbol(mArticle.mNazwa, mArticle.mSymbol);
						onNewArticleCreated(mArticle);
					} else {
						onExistingArticleModified(mArticle);
					}
				} else {
					mView.showMessage(
							mContext.getString(R.string.article_send_failure),
							status.mStatus.getOpis(), null);
				}
			}

			@Override
			public void onArticlesSendFailed(String title, String message) {
				mIsSaving = false;
				mView.showMessage(title, message, null);
			}
		}, mApi, mDb).executeOnExecutor(getTaskExecutor());
	}

	@Override
	public boolean isEditable() {
		return mIsArticleEditable;
	}

	@Override
	public boolean verifyObjectFields() {
		// Checks run in a fixed order and only the first failure is shown; an article with an
		// empty name and a duplicated code reports only the name.
		if (StringUtils.isTextFieldEmptyForSubiekt(mArticle.mNazwa)) {
			mView.showMessage(R.string.err_empty_article_name);
		} else if (StringUtils.isTextFieldEmptyForSubiekt(mArticle.mSymbol)) {
			mView.showMessage("Podaj symbol towaru.");
		} else if (isMasterCodeListedOnExtraCodesList()) {
			mView.showMessage(R.string.base_code_equal_to_extra_code);
		} else if (isBaseUnitListedOnExtraUnitList()) {
			mView.showMessage(R.string.base_unit_equal_to_extra_unit);
		} else {
			// The numeric-only rule for the main code applies only when the article parameters
			// enable it.
			if (mTowaryParametry.getEanNumeryczny() && !StringUtils.isStringNumericOnly(mArticle.mEan)) {
				mView.showMessage(R.string.error_ean_must_be_numeric_only);
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public TowaryParametry getArticleParams() {
		return mTowaryParametry;
	}

	@Override
	public ArrayList<String> getAllUnits() {
		return mUnits;
	}

	@Override
	public ArrayList<StawkaVat> getVatRates() {
		return mVatRates;
	}

	@Override
	public ArrayList<GrupaTowarowa> getGroups() {
		return mGroups;
	}

	private boolean isBaseUnitListedOnExtraUnitList() {
		for (JednostkaDodatkowa uom : mArticle.mJednostkiDodatkowe) {
			// Exact, case-sensitive comparison of each extra unit name with the base unit.
			if (uom.mNazwa.equals(mArticle.mJmPodst)) {
				return true;
			}
		}
		return false;
	}

	private boolean isMasterCodeListedOnExtraCodesList() {
		for (Wielokod code : mArticle.mKodyDodatkowe) {
			if (code.mEanDod.equals(mArticle.mEan)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean deleteUom(int index) {
		// When the entity supports units on extra codes, a unit still used by an extra barcode
		// cannot be removed; otherwise the entry at index is removed without checks.
		if (mPodmiot.isExtraCodeUomSupported()) {
			JednostkaDodatkowa element = getArticle().mJednostkiDodatkowe.get(index);
			Wielokod code = mArticle.findExtraBarcodeByUom(element.mNazwa);
			if (code != null) {
				mView.showMessage(
						mContext.getString(R.string.error),
						mContext.getString(R.string.err_uom_used_by_extra_code,
								element.mNazwa, code.mEanDod),
						null);
				return false;
			} else {
				mArticle.mJednostkiDodatkowe.remove(index);
				return true;
			}
		} else {
			mArticle.mJednostkiDodatkowe.remove(index);
			return true;
		}
	}

	@Override
	public Podmiot getEntity() {
		return mPodmiot;
	}

	private void saveDefaultArticleNameAndSymbol(String name, String symbol) {
		// Both values are persisted as parameters under these fixed keys after every successful
		// creation, local or remote.
		mParamDao.setString(mDb, "last_created_article_name", name);
		mParamDao.setString(mDb, "last_created_article_symbol", symbol);
	}

	@Override
	public BaseServerApi getApi() {
		return mApi;
	}

	@Override
	public BarcodeInfo.BarcodeConfig getBarcodeConfig() {
		// The common settings provider doubles as the barcode configuration.
		return mCommonSettingsProvider;
	}

	@Override
	public QuantityCode.QuantityCodeConfig getQuantityCodeConfig() {
		// The database settings provider doubles as the quantity-code configuration.
		return mDbSettingsProvider;
	}

	@Override
	public DialogShownListener getDialogShownListener() {
		return mDialogShownListener;
	}

	@Override
	public SQLiteDatabase getWritableDb() {
		return mDb;
	}

	@Override
	public Towar generateSimpleArticle(String ean) {
		// Builds the article the same way as prepareArticleToCreate but only returns it, leaving
		// the current article unchanged.
		Towar article = new Towar(ean, mDbSettingsProvider.getDefaultArticleName(mDb));
		String symbol = mDbSettingsProvider.getDefaultArticleSymbol(mDb, ean);
		article.mSymbol = symbol;
		return article;
	}

	@Override
	public synchronized void checkForConflictsAndSaveArticle() {
		if (!mIsSaving) {
			mIsSaving = true;
			final Towar newOrModifiedArticle = getArticle();
			new FindConflictingArticleTask(newOrModifiedArticle, mContext, articleWithConflictingEan -> {
				// A match with the same id is the article itself and is not treated as a conflict.
				if (articleWithConflictingEan != null && newOrModifiedArticle.mIdTowaru !=
						articleWithConflictingEan.mIdTowaru) {
					mIsSaving = false;
					// Equal symbols are flagged on the symbol field; any other match is flagged on
					// the code field, naming the other article's symbol.
					if (newOrModifiedArticle.mSymbol.equals(articleWithConflictingEan.mSymbol)) {
						mView.setErrorOnField("symbol", mContext.getString(R.string.symbol_already_exists));
					} else {
						mView.setErrorOnField("ean", mContext.getString(R.string.given_ean_is_already_used_by_another_article,
										articleWithConflictingEan.mSymbol));
					}
				} else {
					mView.showProgressDialog(mContext.getString(R.string.article_saving), mContext.getString(R.string.please_wait));
					saveArticle();
				}
			}, getWritableDb(), mTowarDao).executeOnExecutor(getTaskExecutor());
		}
	}

	@Override
	public void checkDocumentsAndDeleteArticle() {
		mView.showProgressDialog(mContext.getString(R.string.article_deletion),
				mContext.getString(R.string.please_wait));
		// Deletion goes ahead only when no document refers to the article's id; otherwise the name
		// of the found document is shown.
		new TaskFindDocumentByArticle(getArticle().mIdTowaru, mContext, doc -> {
			mView.cancelProgressDialog();
			if (doc == null) {
				deleteArticle();
			} else {
				mView.showMessage(mContext.getString(R.string.article_deletion),
						mContext.getString(R.string.article_already_exists_in_doc, doc.mNazwa), null);
			}
		}, getWritableDb(), mDokumentDao).executeOnExecutor(getTaskExecutor());
	}

	@Override
	public void prepareArticleToCreate(String ean) {
		Towar article = new Towar(ean, mDbSettingsProvider.getDefaultArticleName(mDb));
		String symbol = mDbSettingsProvider.getDefaultArticleSymbol(mDb, ean);
		article.mSymbol = symbol;
		// setArticle marks the new article editable and resets the save guard.
		setArticle(article, true);
	}

	@Override
	public Executor getTaskExecutor() {
		return mExecutor;
	}

	@Override
	public boolean doesCodeAlreadyExistOnExtraCodeList(String code, int extraCodePosition) {
		int size = getArticle().mKodyDodatkowe.size();
		for (int i = 0; i < size; i++) {
			// The position being edited is skipped so a code never matches itself; with codes [A,
			// B, C], checking B at position 1 returns false, at position 0 true.
			if (i == extraCodePosition) {
				continue;
			}
			if (getArticle().mKodyDodatkowe.get(i).mEanDod.equals(code)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Authorizations getAuthorizations() {
		return mAuth;
	}

	@Override
	public LookupFields getArticleLookupFields() {
		return mDbSettingsProvider.getArticleLookupFields();
	}

	@Override
	public String getStockName(int id) {
		for (Magazyn stock : mStocks) {
			if (stock.mId == id) {
				return stock.mNazwa;
			}
		}
		// An unknown id yields an empty string rather than null.
		return "";
	}
}
