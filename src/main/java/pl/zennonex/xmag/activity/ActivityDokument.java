/*
 * Drives the screen for viewing and editing one warehouse document. onCreate starts a background
 * read of the document, and its callback builds every fragment and sub-presenter before creating
 * the DocumentPresenter that owns the document. The fragments share one container and one back
 * stack; the activity is the switchboard between them, routing scanned barcodes, menu and
 * context-menu choices, and presenter callbacks to the right screen. Shared flags (serial-number
 * scan mode, the EAN-assignment mode, the pending-back-press and saving flags) tie several of
 * these paths together. Until the read finishes, mPresenter is null, and the menu and
 * fragment-attach callbacks check for that.
 */
package pl.zennonex.xmag.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.DocumentVerificationResult;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.StatusTowaru;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.UserSelection;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.EntryForm;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.ArticleFindListener;
import pl.com.ixvovo.xmag_common.model.asynctask.FindAllArticlesTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByIdTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindEanTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindSnTask;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskReadDocument;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskSaveDocument;
import pl.com.ixvovo.xmag_common.presenter.ArticleContract;
import pl.com.ixvovo.xmag_common.presenter.ArticleListContract;
import pl.com.ixvovo.xmag_common.presenter.ArticleListPresenter;
import pl.com.ixvovo.xmag_common.presenter.ArticlePicturesPresenter;
import pl.com.ixvovo.xmag_common.presenter.ArticlePresenter;
import pl.com.ixvovo.xmag_common.presenter.DocumentContract;
import pl.com.ixvovo.xmag_common.presenter.DocumentPresenter;
import pl.com.ixvovo.xmag_common.presenter.PartnerContract;
import pl.com.ixvovo.xmag_common.presenter.PartnerPresenter;
import pl.com.ixvovo.xmag_common.presenter.PositionContract;
import pl.com.ixvovo.xmag_common.presenter.PositionListContract;
import pl.com.ixvovo.xmag_common.presenter.PositionListPresenter;
import pl.com.ixvovo.xmag_common.presenter.PositionPresenter;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.DocumentStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleCriterion;
import pl.com.ixvovo.xmag_common.view.dialog.DialogBarcodeInput;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentInitializationSettings;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogForeignCodeAction;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogQuantity;
import pl.com.ixvovo.xmag_common.view.dialog.DialogStockLevelExceededV2;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.com.ixvovo.xmag_common.view.dialog.SimpleNewPositionDialog;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentArticlePictures;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentCameraPreview;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentJmDodatkowe;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentNaglowek;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartner;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycja;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycje;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowar;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowary;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWielokody;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Acts as the view for the document, partner and position-list contracts and as the barcode
 * scanner listener. Most callbacks read the document through mPresenter, so they may run only
 * after the read in onCreate has finished.
 */
public class ActivityDokument extends BaseActivity implements FragmentNaglowek.InterfaceFragmentNaglowek,
                                                              BarcodeScannerListener, DocumentContract.View, PartnerContract.View,
                                                              PositionListContract.MainView {

    /**
     * The three intent extra keys are read with a default of 0, so a missing extra means no
     * document type, no document id or no preselected article.
     */
    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_DOCUMENT_ID = "document_id";
    public static final String EXTRA_ARTICLE_ID = "article_id";
    /**
     * Each fragment is created once in createFragments and reused for every visit, so its state
     * persists between openings.
     */
    private FragmentNaglowek mFragmentHeader;
    private FragmentPozycje mFragmentPozycje;
    private FragmentTowary mFragmentArticles;
    private FragmentTowar mFragmentArticle;
    private FragmentWielokody mFragmentExtraCodes;
    private FragmentJmDodatkowe mFragmentExtraUnits;
    private FragmentPozycja mFragmentPozycja;
    private FragmentPartner mFragmentPartner;
    private FragmentArticlePictures mFragmentPictures;
    private DocumentContract.Presenter mPresenter;
    private UserSelection mUserSelection;
    /**
     * Holds the back-stack id returned by the commit that first put the positions list on an empty
     * back stack; displayPositionList pops back to this entry.
     */
    private int mPositionsFragmentId;
    /**
     * When true, and the document is neither picking nor article assembly, scanned codes are
     * looked up as serial numbers instead of EANs; it is toggled from the barcode-type menu.
     */
    private boolean mBarcodeTypeSn = false;
    private BaseServerApi mApi;
    /**
     * Set when the user leaves the header with unsaved positions; the save callback checks it and
     * closes the activity once the save finishes.
     */
    private boolean mBackPressed;
    private boolean mIsSaving; //flaga wskazująca zapis dokumentu w bazie
    private ArticleListContract.Presenter mArticleListPresenter;
    private PartnerContract.Presenter mPartnerPresenter;
    private ArticleContract.Presenter mArticlePresenter;
    private PositionListContract.Presenter mPositionListPresenter;
    private PositionContract.Presenter mPositionPresenter;
    private ArticlePicturesPresenter mPicturesPresenter;
    /**
     * True while the user is picking an article in the article list so that mEanToAssign can be
     * attached to it; the article list presenter overrides and onExistingArticleModified read it.
     */
    private boolean mSelectingArticleToAssignEan;
    /**
     * The unknown barcode waiting to be assigned, stored just before the article list opens in
     * assignment mode.
     */
    private BarcodeInfo mEanToAssign;

    @Override
    public void setPresenter(DocumentContract.Presenter presenter) {
        // Called once from the read callback in onCreate; until then mPresenter stays null.
        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the flag so a recreated activity never starts out believing a save is running.
        mIsSaving = false;
        setContentView(R.layout.activity_with_fragments);

        final Intent intent = getIntent();
        // All three extras fall back to 0 when absent; articleId 0 means no article is
        // preselected.
        final int documentType = intent.getIntExtra(EXTRA_DOCUMENT_TYPE, 0);
        final int documentId = intent.getIntExtra(EXTRA_DOCUMENT_ID, 0);
        final int articleId = intent.getIntExtra(EXTRA_ARTICLE_ID, 0);
        mApi = SocketSingleton.getConnection();
        CommonDbHelper commonDbHelper = CommonDbHelper.getInstance(this);
        EntitiesDao entitiesDao = new EntitiesDao(commonDbHelper);
        // The entity record for the logged-in login is looked up once here and handed to
        // DocumentPresenter.
        Podmiot podmiot = entitiesDao.get(mApi.getLogin().getPodmiot());

        final SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Runs after TaskReadDocument finishes; pair.first holds the read document. Fragments must
        // be built first because DocumentPresenter needs mPositionListPresenter, which only exists
        // after createFragments.
        Delegates.Action<Pair> postExecuteAction = pair -> {
            createFragments(db);
            setPresenter(new DocumentPresenter(this, this,
                    (AbsDocument) pair.first, podmiot, mCommonSettingsProvider, mDbSettingsProvider,
                    mApi, db, mPositionListPresenter,
                    mArticleFindListenerBeforeAddingArticleToDocument, mAuthorization, getTaskExecutor()));
            // A null document means the read did not produce anything to edit, and the activity
            // closes.
            if (mPresenter.getDocument() != null) {
                mUserSelection = mPresenter.getUserSelection();
                if (mPresenter.getDocument().isNewDocument()) {
                    // Only a document that has not been stored yet receives the user's remembered
                    // default selection.
                    mPresenter.applyDefaultSelection(mUserSelection);
                }
                refreshActionBarTitle();
                if (mPresenter.getDocument().isReadOnly()) {
                    Toast.makeText(this, R.string.document_is_read_only, Toast.LENGTH_SHORT).show();
                }
                // Stock is read only when there are positions, the positions list shows stock or
                // reserved stock, and the user may view availability for this document type;
                // otherwise no progress dialog appears.
                if (!((AbsDocument) pair.first).GetPozycje().isEmpty()
                        && (mPositionListPresenter.getListFieldsToDisplay().mStock
                        || mPositionListPresenter.getListFieldsToDisplay().mReservedStock)
                        && mAuthorization.getDocumentTypeAuth(mPresenter.getDocument().mTypDok)
                        .canViewAvailability()) {
                    showProgressDialog(getString(R.string.inventory_balance_reading),
                            getString(R.string.please_wait));
                    mPresenter.readInventoryBalance();
                }
                // The header is always the first screen. With a preselected article the positions
                // list is opened on top of it, and onAttachFragment then asks for that article's
                // quantity.
                openFirstFragment(mFragmentHeader, savedInstanceState, intent);
                if (articleId != 0) {
                    openFragment(mFragmentPozycje, savedInstanceState);
                }
                invalidateOptionsMenu();
                // The initialization-settings question is skipped when the activity was opened for
                // a specific article, so two dialogs do not compete.
                if (articleId == 0) {
                    notifyDocumentPreloaded((AbsDocument) pair.first);
                }
            } else {
                finish();
            }
        };
        // Only document type -8 gets a default remark, taken from a stored setting; every other
        // type starts with an empty remark.
        String remark = "";
        if (documentType == -8) {
            remark = mDbSettingsProvider.getString("pref_default_remark_for_zk", "");
        }
        // Reads the document off the UI thread; the two literal zeros and the remark go straight
        // to the task, and the callback above finishes setting up the screen.
        new TaskReadDocument(postExecuteAction, this, documentType, documentId,0, 0,
                remark, mDbSettingsProvider, mApi, db)
                .executeOnExecutor(getTaskExecutor());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A restored FragmentPozycje can be attached before the document is read, while mPresenter
        // is still null; then no dialog is shown. A result of -1 means the article has no
        // position, and then no dialog is shown either.
        if (fragment instanceof FragmentPozycje) {
            final Intent intent = getIntent();
            final int articleId = intent.getIntExtra(EXTRA_ARTICLE_ID, 0);
            if (articleId != 0 && mPresenter != null) {
                // Finds the first position holding the preselected article and opens its quantity
                // dialog with setTargetQuantity true, so a picking document proposes the target
                // quantity.
                int positionNumber = mPresenter.getDocument().findFirstPositionNumberByArticleId(articleId);
                if (positionNumber > -1) {
                    displayDialogQuantity(positionNumber, false, true);
                }
            }
        }
    }

    //Wywoływane po odczytaniu dokumentu; dla nowych dokumentów kompletacji pyta o zapis ilości docelowych.
    public void notifyDocumentPreloaded(AbsDocument document) {
        // The dialog appears only for an editable picking document that is not an inventory and
        // whose change date is the epoch (time 0), which marks a document never changed.
        if (!document.isReadOnly() && document.mKompletacja && !mPresenter.isInventory() && document.mDataZmiany.getTime() == 0) {
            if (document.getPositionCount() > 0) { //Dla dokumentu bez pozycji dialog nie jest wyświetlany
                new DialogDocumentInitializationSettings()
                        .show(this, (which, alwaysApply) -> {
                            // A positive answer copies target quantities into the document; the
                            // alwaysApply argument of the callback is not used here.
                            if (which) {
                                document.writeTargetQuantity();
                            }
                        }, true, false);
            }
        }
    }

    /**
     * The title is the ERP-specific name of the document type, then a space, then the document
     * name; it uses mPresenter, so it must not run before the read completes.
     */
    private void refreshActionBarTitle() {
        getSupportActionBar()
                .setTitle(ErpConfig.getDocumentTypeName(getEntityType(), mPresenter.getDocument().mTypDok)
                        + " " + mPresenter.getDocument().mNazwa);
    }

    /**
     * Builds every fragment and presenter the document screen uses and links each fragment to its
     * presenter. Several presenters are anonymous subclasses whose overrides send navigation and
     * saving back to this activity. It runs once per document read, before DocumentPresenter
     * exists, so overrides here may use mPresenter only inside callbacks that fire later.
     */
    private void createFragments(SQLiteDatabase db) {
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, mDbSettingsProvider);
        TowaryParametry towaryParametry = towaryParametryDao.get();
        mFragmentHeader = new FragmentNaglowek();

        mFragmentPozycje = new FragmentPozycje();
        mPositionListPresenter = new PositionListPresenter(this, mFragmentPozycje, mDbSettingsProvider, db,
                getEntityType(), mAuthorization, getTaskExecutor());

        mFragmentPozycja = new FragmentPozycja();
        // Saving from the position form asks whether to send the document afterwards, through
        // saveDocument(true).
        mPositionPresenter = new PositionPresenter(mFragmentPozycja, mDbSettingsProvider, mApi, db, mAuthorization,
                getTaskExecutor()) {
            @Override
            public void save() {
                saveDocument(true);
            }

            @Override
            public void applyChange() {
                super.applyChange();
                // After the position presenter applies its change, the document-wide pass runs: it
                // highlights flagged positions, checks picking completion and recomputes visible
                // numbers.
                notifyDocumentModification();
            }

            @Override
            public void displayPositionList() {
                ActivityDokument.this.displayPositionList();
            }
        };

        mArticleListPresenter = new ArticleListPresenter(mDbSettingsProvider, db, this, mTpDao, getTaskExecutor()) {
            @Override
            public void articleSelected(Towar article) {
                // Loads the full article by id before showing it. In assignment mode the pending
                // barcode goes into mEan when the article has none; otherwise it becomes an extra
                // code in the base unit with factor 1.0. This changes only the fetched object; the
                // article form that opens next shows it.
                new FindArticleByIdTask(ActivityDokument.this, (resultArticle, ean, position) -> {
                    if (resultArticle != null) {
                        if (mSelectingArticleToAssignEan) {
                            if (resultArticle.mEan.isEmpty()) {
                                resultArticle.mEan = mEanToAssign.getBarcode();
                            } else {
                                resultArticle.mKodyDodatkowe.add(new Wielokod(mEanToAssign.getBarcode(),
                                        resultArticle.mJmPodst, 1.0));
                            }

                        }
                        mArticlePresenter.setArticle(resultArticle, mAuthorization.canEditArticles());
                        openFragment(mFragmentArticle, null);
                    } else {
                        setCurrentDialog(DialogOk.show(ActivityDokument.this,
                                R.string.error, R.string.article_not_found_for_document_position, null));
                    }
                },
                        article.mIdTowaru, getStockIdForInventoryBalance(), mCommonSettingsProvider,
                        mDbSettingsProvider, mApi, DbHelper.getInstance().getReadableDatabase(), null)
                        .executeOnExecutor(getTaskExecutor());
            }

            @Override
            public void articleSelectedToAdd(Towar article) {
                // In an article-assembly document only articles whose mRodzaj is 8 may be added,
                // and a picking document accepts new positions only when the document-type
                // authorization allows it. Passing both checks leads to a lookup by id and then
                // the shared add listener.
                if (mPresenter.getDocument().isArticleAssembly() && article.mRodzaj != 8) {
                    showToast(R.string.article_is_not_a_kit);
                } else if (mPresenter.getDocument().mKompletacja && !mAuthorization
                        .getDocumentTypeAuth(mPresenter.getDocument().mTypDok).canAddPositionsOnPicking()) {
                    setCurrentDialog(DialogOk.show(ActivityDokument.this, R.string.information,
                            R.string.completion_extending_disabled, null));
                } else {
                    new FindArticleByIdTask(ActivityDokument.this, mArticleFindListenerBeforeAddingArticleToDocument,
                            article.mIdTowaru, getStockIdForInventoryBalance(), mCommonSettingsProvider,
                            mDbSettingsProvider, mApi, DbHelper.getInstance().getReadableDatabase(), null)
                            .executeOnExecutor(getTaskExecutor());
                }
            }

            @Override
            public int getStockIdForInventoryBalance() {
                return mPresenter.getStockIdForInventoryBalance();
            }

            @Override
            public boolean displayAddButton() {
                // The add button is hidden while the list is used to choose an article for barcode
                // assignment, so the user cannot add a position by mistake in that mode.
                return !mSelectingArticleToAssignEan;
            }

            @Override
            public boolean selectingArticleToAssignEan() {
                return mSelectingArticleToAssignEan;
            }
        };
        mFragmentArticles = new FragmentTowary();
        mFragmentArticles.setPresenter(mArticleListPresenter);

        mFragmentArticle = new FragmentTowar();
        // The entity record is read again here in the same way as in onCreate.
        Podmiot podmiot = new EntitiesDao(CommonDbHelper.getInstance(this)).get(mApi.getLogin().getPodmiot());
        mArticlePresenter = new ArticlePresenter(this, mFragmentArticle, podmiot,
                mCommonSettingsProvider,
                mDbSettingsProvider, mApi, towaryParametry, db, this, getTaskExecutor()) {
            @Override
            public void onNewArticleCreated(Towar article) {
                //Go back to the document and handle the new article as if its ean had been scanned.
                goBackToPreviousFragment();
                // The new article's own EAN is wrapped with the current barcode and quantity-code
                // configs, so the scan pipeline treats it like a real scan.
                mPresenter.getEanFoundListener().onArticleFound(article,
                        new BarcodeInfo(article.mEan, mBarcodeConfig, mQtyCodeConfig), null);
            }

            @Override
            public void onExistingArticleModified() {
                // In assignment mode the back stack holds the article list and the article form,
                // so the activity jumps straight to the positions list instead of stepping back
                // once.
                if (mSelectingArticleToAssignEan) {
                    displayPositionList();
                } else {
                    goBackToPreviousFragment();
                }
            }

            @Override
            public void displayExtraCodes() {
                // An article that cannot be edited and has no extra codes has nothing to show, so
                // a toast replaces the empty screen; extra units below follow the same rule.
                if (isEditable() || !getArticle().mKodyDodatkowe.isEmpty()) {
                    openFragment(mFragmentExtraCodes, null);
                } else {
                    showToast(R.string.no_extra_codes);
                }
            }

            @Override
            public void displayExtraUnits() {
                if (isEditable() || !getArticle().mJednostkiDodatkowe.isEmpty()) {
                    openFragment(mFragmentExtraUnits, null);
                } else {
                    showToast(R.string.no_extra_units);
                }
            }

            @Override
            public void onArticleDeleted() {
                // The deleted article's form and list entries no longer make sense, so navigation
                // returns to the first fragment rather than one step back.
                goBackToFirstFragment();
                showToast(R.string.article_has_been_deleted);
            }

            @Override
            public void setCurrentDialog(AlertDialog dialog) {
                // Routes the article presenter's dialogs through the activity so that the activity
                // tracks the current dialog.
                ActivityDokument.this.setCurrentDialog(dialog);
            }
        };

        mFragmentExtraCodes = new FragmentWielokody();
        mFragmentExtraCodes.setPresenter(mArticlePresenter);

        mFragmentExtraUnits = new FragmentJmDodatkowe();
        mFragmentExtraUnits.setPresenter(mArticlePresenter);

        mFragmentPartner = FragmentPartner.newInstance();

        mPartnerPresenter = new PartnerPresenter(this, this,
                mApi, DbHelper.getInstance().getWritableDatabase(), getTaskExecutor());
        // The cast is needed because the fragment's setter takes the concrete PartnerPresenter
        // type.
        mFragmentPartner.setPresenter((PartnerPresenter) mPartnerPresenter);

        mFragmentPictures = FragmentArticlePictures.newInstance();

        // The lambda lets the pictures presenter open the pictures fragment once pictures are
        // ready to display.
        mPicturesPresenter =
                new ArticlePicturesPresenter(mFragmentPictures, this, this,
                        view -> openFragment(mFragmentPictures, null), mApi, mAuthorization,
                        getTaskExecutor());
        mFragmentPictures.setPresenter(mPicturesPresenter);
    }

    @Override
    public void displayPosition(int positionNumber) {
        PozycjaDokumentu position;
        // Only the selected position stays highlighted, and the temporary flag is cleared because
        // an existing position is being edited, not a new one.
        mPresenter.getDocument().clearPositionHighlight();
        mPositionPresenter.isTemporaryPosition(false);
        // Example: with 3 positions, index 3 fails this test and nothing opens.
        if (mPresenter.getDocument().GetPozycje().size() > positionNumber) {
            mPresenter.setCurrentPosition(positionNumber);
            position = mPresenter.getCurrentPosition();
            position.mHighlighted = true;
            int articleId = position.mIdTowaru;

            if (articleId != 0) {
                new FindArticleByIdTask(this, (resultArticle, ean, extraCode) -> {
                    if (resultArticle != null) {
                        // The article is shown read-only inside the position form; editing happens
                        // through the article list instead.
                        mArticlePresenter.setArticle(resultArticle, false);
                        mPositionPresenter.setSelection(mPresenter.getDocument(), position,
                                resultArticle, mPresenter.getCurrentPositionIndex());
                        openFragment(mFragmentPozycja, null);
                    } else {
                        setCurrentDialog(DialogOk.show(ActivityDokument.this, R.string.error,
                                R.string.article_not_found_for_document_position, null));
                    }
                }, articleId, mPresenter.getStockIdForInventoryBalance(), mCommonSettingsProvider,
                        mDbSettingsProvider, mApi, DbHelper.getInstance().getReadableDatabase(), null)
                        .executeOnExecutor(getTaskExecutor());
            } else {
                mArticlePresenter.setArticle(null, false);
                mPositionPresenter.setSelection(mPresenter.getDocument(), position,
                        mArticlePresenter.getArticle(),
                        mPresenter.getCurrentPositionIndex());
                openFragment(mFragmentPozycja, null);
            }
        }
    }

    @Override
    public void createPosition() {
        // A blank position without an article is added, and the presenter's return code is turned
        // into a user message.
        mPresenter.showMessageByReturnCode(mPresenter.addPositionAndEnterForm(new PozycjaDokumentu(), null));
    }

    @Override
    public AbsDocument getDocument() {
        return mPresenter.getDocument();
    }

    @Override
    public synchronized void saveDocument(boolean sendIfConfiguredSo) {
        if (mPresenter.getDocument().isReadOnly() || mIsSaving) {
            return;
        }
        mIsSaving = true;
        TaskSaveDocument task = new TaskSaveDocument(mPresenter.getDocument(),
                this, result -> {
            final AbsDocument document = mPresenter.getDocument();
            if (result) {
                // Sending is offered only when the caller asked for it, the document has positions
                // and networking is enabled; clearing mBackPressed here keeps the activity open
                // while the question is shown.
                if (sendIfConfiguredSo && !document.GetPozycje().isEmpty() && SerwerGtConnection.isNetworkingEnabled()) {
                    mBackPressed = false;
                    setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            mPresenter.sendCurrentDocumentIfOnline();
                        }
                    }).Show(getString(R.string.document), getString(R.string.ask_document_send),
                            getString(R.string.yes), getString(R.string.no)));
                } else {
                    showToast(R.string.document_saved);
                }
                // The document's partner symbol becomes the default partner, which a new document
                // may start with through applyDefaultSelection.
                mPresenter.setDefaultPartner(mPresenter.getDocument().mSymbolKontrahenta);
                if (document.isDocumentCreatedLocally()) {
                    mPresenter.updateSelection(mUserSelection);
                }
            }
            // The flag is cleared whether or not the save succeeded, so a failed save does not
            // block later saves; a pending back press still closes the activity.
            mIsSaving = false;
            if (mBackPressed) {
                mBackPressed = false;
                finish();
            }
        }, mDbSettingsProvider, DbHelper.getInstance().getWritableDatabase(),
                getEntityType());
        task.executeOnExecutor(getTaskExecutor());
    }

    @Override
    public void displayCamera() {
        checkPermissionAndDisplayCamera();
    }

    @Override
    public int getEntityType() {
        // The ERP type comes from the login of the shared server connection, so it depends on mApi
        // being set in onCreate.
        return mApi.getLogin().getErp();
    }

    @Override
    public SQLiteDatabase getReadableDb() {
        return DbHelper.getInstance().getReadableDatabase();
    }

    @Override
    public Authorizations getAuthorizations() {
        return mAuthorization;
    }

    @Override
    public void refreshPozycjeListView(int selectedItemIndex) {
        // List refreshes are skipped when the positions fragment is not on screen.
        if (getCurrentFragment(this) instanceof FragmentPozycje) {
            mPositionListPresenter.getView().refreshListView(selectedItemIndex);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment(this);
        if (currentFragment instanceof FragmentNaglowek) {
            if (!mPresenter.getDocument().GetPozycje().isEmpty() && !mPresenter.getDocument().isReadOnly()) {
                if (((EntryForm) currentFragment).isInputDataCorrect()) {
                    mBackPressed = true;
                    saveDocument(false);
                }
            } else {
                finish();
            }
        } else if (currentFragment instanceof FragmentPozycja && mPositionPresenter.isTemporaryPosition()) {
            mPositionPresenter.isTemporaryPosition(false);
            // Removes the last position, which is where the temporary new position is expected to
            // sit while its form is open.
            mPresenter.getDocument().GetPozycje().remove(mPresenter.getDocument().GetPozycje().size() - 1);
            displayPositionList();
        } else if (currentFragment instanceof FragmentArticlePictures && mPicturesPresenter.getNewPicturesCount() > 0) {
            new DialogYesNo(this, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Choosing yes uploads the pictures and stays on the screen; choosing no
                    // continues the normal back navigation.
                    mPicturesPresenter.uploadPictures();
                } else {
                    super.onBackPressed();
                }
            }).Show("", getString(R.string.question_send_new_pictures_before_exit),
                    getString(R.string.yes), getString(R.string.no));
        } else {
            // Any other back step clears the temporary-position flag so a later form is not
            // treated as new.
            mPositionPresenter.isTemporaryPosition(false);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mPresenter == null || mPresenter.getDocument() == null) { //Presenter jest jeszcze null jeśli dokument
            // nie jest w pełni załadowany, menu nie może być tworzone.
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_dokument, menu);
        Fragment fragment = getCurrentFragment(this);
        if (fragment instanceof FragmentPozycje) {
            if (mPresenter.getDocument().mTypDok != -4 &&
                    mPresenter.getDocument().mTypDok != -45) {
                menu.removeItem(R.id.menu_barcode_type);
            } else { //set checked barcode type according to last selection
                menu.findItem(mBarcodeTypeSn ? R.id.barcode_type_sn : R.id.barcode_type_ean).setChecked(true);
            }

            MenuItem item = menu.findItem(R.id.menu_fast_scan);
            item.setChecked(mDbSettingsProvider.getBoolean("pref_fast_scan", true));

            item = menu.findItem(R.id.menu_merge_articles);
            item.setChecked(mDbSettingsProvider.getBoolean("pref_merge_articles", true));

            item = menu.findItem(R.id.menu_code_repeating_lock);
            item.setChecked(mDbSettingsProvider.getBoolean("pref_code_repeating_lock", false));
            // The repeat lock cannot be changed on picking or inventory documents, while hiding
            // completed positions is available only on picking documents.
            item.setEnabled(!(mPresenter.getDocument().mKompletacja || mPresenter.isInventory()));

            item = menu.findItem(R.id.menu_hide_completed_positions);
            item.setChecked(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
            item.setEnabled(mPresenter.getDocument().mKompletacja);
        } else if (fragment instanceof FragmentCameraPreview || fragment instanceof FragmentTowar
                || fragment instanceof FragmentTowary || fragment instanceof FragmentPartner
                || fragment instanceof FragmentWielokody || fragment instanceof FragmentJmDodatkowe) {
            menu.clear();
        } else {
            menu.removeItem(R.id.menu_barcode_type);
            menu.removeItem(R.id.menu_filter);
        }
        if (mPresenter.getDocument().isReadOnly()) {
            menu.removeItem(R.id.action_save);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.LV_Pozycje) {
            menu.setHeaderTitle(getString(R.string.document_position) + getString(R.string.ellipsis));
            int order = 1;
            if (mPresenter.getDocument().mKompletacja || mPresenter.isInventory() ||  mPresenter.getDocument().isArticleAssembly()) {
                menu.add(Menu.NONE, 18, order++, R.string.edit_quantity);
            } else {
                menu.add(Menu.NONE, 16, order++, R.string.edit);
                if (mPresenter.isPackageDescriptionSupported()) {
                    menu.add(Menu.NONE, 20, order++, R.string.package_descriptions);
                }
            }
            if (!mPresenter.getDocument().isReadOnly()) {
                menu.add(Menu.NONE, 17, order, R.string.delete);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the list-item menu entry directly, once the options menu
        // exists.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (mMenu != null) {
                    mMenu.performIdentifierAction(R.id.menu_list_item, 0);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Fragment fragment = getCurrentFragment(this);
        switch (item.getItemId()) {
            case 1: // article list: edit article
                mArticlePresenter.setArticle(((FragmentTowary) fragment).getArticleAtPosition(info.position), true);
                openFragment(mFragmentArticle, null);
                return true;
            // Items 3 and 5 are consumed without any action.
            case 3:
            case 5:
                return true;
            case 7: // article list: add article to document
                // Applies the same picking-authorization and assembly checks as
                // articleSelectedToAdd before the article is loaded and passed to the shared add
                // listener.
                if (mPresenter.getDocument().mKompletacja && !mAuthorization.getDocumentTypeAuth(
                        mPresenter.getDocument().mTypDok).canAddPositionsOnPicking()) {
                    setCurrentDialog(DialogOk.show(ActivityDokument.this, R.string.information,
                            R.string.completion_extending_disabled, null));
                } else {
                    FragmentTowary ft = (FragmentTowary) fragment;
                    Towar article = ft.getArticleAtPosition(info.position);
                    if (mPresenter.getDocument().isArticleAssembly() && article.mRodzaj != 8) {
                        showToast(R.string.article_is_not_a_kit);
                    } else {
                        new FindArticleByIdTask(ActivityDokument.this, mArticleFindListenerBeforeAddingArticleToDocument,
                                ft.getArticleAtPosition(info.position).mIdTowaru,
                                mPresenter.getStockIdForInventoryBalance(),
                                mCommonSettingsProvider, mDbSettingsProvider, mApi,
                                DbHelper.getInstance().getReadableDatabase(), null)
                                .executeOnExecutor(getTaskExecutor());
                    }
                }
                return true;
            case 16: // document position: edit
                displayPosition(info.position);
                return true;
            case 18: // document position: edit quantity
                displayDialogQuantity(info.position, false, false);
                return true;
            case 20: // document position: package descriptions
                // Highlights the chosen position and opens the package-description dialog with its
                // scanned quantity, name and scan unit.
                mPresenter.getDocument().clearPositionHighlight();
                mPresenter.setCurrentPosition(info.position);
                PozycjaDokumentu position = mPresenter.getCurrentPosition();
                position.mHighlighted = true;
                mPositionListPresenter.getView()
                        .displayDialogPackageDescription(mPresenter.getCurrentPositionIndex(),
                                (FragmentPozycje) getCurrentFragment(this), position.getIloscSkan().doubleValue(), position.mNazwa,
                                position.mJmSkan);
                return true;
            case 17: // document position: delete
                mPresenter.getDocument().clearPositionHighlight();
                // Removal is by list row; after it the whole list is refreshed with no selection
                // and the modification pass runs.
                mPresenter.getDocument().GetPozycje().remove(info.position);
                mPositionListPresenter.getView().refreshListView(-1);
                notifyDocumentModification();
                return true;
            default:
                return false;
        }
    }

    /**
     * Makes the position current and highlighted, then opens the quantity dialog. The starting
     * value comes from the default-quantity setting when defaultQty is set, otherwise from the
     * target quantity in the scan unit for picking documents when setTargetQuantity is set, and
     * otherwise from the quantity already scanned. Example: a picking document with
     * setTargetQuantity true and defaultQty false starts at the target quantity.
     */
    private void displayDialogQuantity(int positionNumber, boolean defaultQty, boolean setTargetQuantity) {
        mPresenter.getDocument().clearPositionHighlight();
        mPresenter.setCurrentPosition(positionNumber);
        PozycjaDokumentu position = mPresenter.getCurrentPosition();
        position.mHighlighted = true;
        double qty;
        if (defaultQty) {
            qty = mDbSettingsProvider.getDefaultQuantity();
        } else if (setTargetQuantity && mPresenter.getDocument().mKompletacja) {
            qty = position.getTargetQtyInScanUom().doubleValue();
        } else {
            qty = position.getIloscSkan().doubleValue();
        }
        mPositionListPresenter.getView()
                .displayDialogQuantity(mPresenter.getCurrentPositionIndex(),
                        (FragmentPozycje) getCurrentFragment(this), qty,
                        defaultQty, position.mNazwa, position.getUom(), position.mIloscSgt.doubleValue(),
                        position.mJm);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When request 7 is granted and the pictures screen is current, the picture capture is
        // retried with false as its argument.
        if (requestCode == 7 && isPermissionGranted(grantResults)) {
            Fragment fragment = getCurrentFragment(this);
            if (fragment instanceof FragmentArticlePictures) {
                ((FragmentArticlePictures) fragment).checkPermissionsAndDispatchTakePictureIntent(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean checked;
        // Each toggle flips its check mark and stores the new value under the same key that
        // onCreateOptionsMenu reads, so the state survives menu rebuilds and restarts. Debounce
        // drops repeated taps on the dialog-opening and mode-switching items.
        switch (item.getItemId()) {
            case R.id.menu_default_quantity:
                if (Debounce.debounce()) {
                    displayDialogToChangeDefaultQuantity();
                }
                return true;

            case R.id.menu_fast_scan:
                checked = !item.isChecked();
                item.setChecked(checked);
                mDbSettingsProvider.setBoolean("pref_fast_scan", checked);
                return true;

            case R.id.menu_merge_articles:
                checked = !item.isChecked();
                item.setChecked(checked);
                mDbSettingsProvider.setBoolean("pref_merge_articles", checked);
                return true;

            case R.id.menu_code_repeating_lock:
                checked = !item.isChecked();
                item.setChecked(checked);
                mDbSettingsProvider.setBoolean("pref_code_repeating_lock", checked);
                return true;

            case R.id.menu_hide_completed_positions: {
                checked = !item.isChecked();
                item.setChecked(checked);
                mDbSettingsProvider.setBoolean("pref_hide_completed_positions", checked);
                // Passing -1 redraws the list without selecting a row, so completed positions
                // disappear or reappear at once.
                refreshPozycjeListView(-1);
                return true;
            }

            case R.id.barcode_type_ean:
                if (Debounce.debounce()) {
                    item.setChecked(true);
                    mBarcodeTypeSn = false;
                }
                return true;

            case R.id.barcode_type_sn:
                if (Debounce.debounce()) {
                    // Serial-number mode can be chosen only when serial numbers are enabled in the
                    // settings; otherwise the previous mode stays.
                    if (mDbSettingsProvider.getBoolean("pref_enable_serial_numbers", false)) {
                        item.setChecked(true);
                        mBarcodeTypeSn = true;
                    } else {
                        showToast(R.string.serial_numbers_not_enabled);
                    }
                }
                return true;

            case R.id.action_read_inventory_balance:
                if (Debounce.debounce()) {
                    // Uses the same availability permission as the automatic stock read in
                    // onCreate.
                    if (mAuthorization
                            .getDocumentTypeAuth(mPresenter.getDocument().mTypDok)
                            .canViewAvailability()) {
                        showProgressDialog(getString(R.string.inventory_balance_reading),
                                getString(R.string.please_wait));
                        mPresenter.readInventoryBalance();
                    } else {
                        showToast(getString(R.string.permission_denied_view_availability));
                    }
                }
                return true;

            case R.id.action_barcode_input:
                if (Debounce.debounce()) {
                    displayBarcodeDialog();
                }
                return true;

            case R.id.action_display_pictures:
                if (Debounce.debounce()) {
                    Towar article = mArticlePresenter.getArticle();
                    // Pictures are requested only when the article presenter currently holds an
                    // article.
                    if (article != null) {
                        mPicturesPresenter.getAndDisplayPictures(article);
                    }

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The chosen quantity is stored as text under pref_default_quantity, the same value
     * getDefaultQuantity later returns. Input allows up to 6 integer digits and the configured
     * number of fractional digits.
     */
    private void displayDialogToChangeDefaultQuantity() {
        new DialogQuantity(this, (qty, uom, checkboxChecked) -> {
            mDbSettingsProvider.setString("pref_default_quantity", String.valueOf(qty));
            Toast.makeText(this, "Zapamiętano", Toast.LENGTH_SHORT).show();
        }).Show(getString(R.string.default_quantity), mDbSettingsProvider.getDefaultQuantity(),
                new InputFilter[]{new DecimalDigitsInputFilter(
                        6, getResources().getInteger(R.integer.length_quantity_fractional))},
                false, null, null, false, 0.0, null);
    }

    @Override
    public void displayBarcodeDialog() {
        // The dialog delivers its code to this activity as the scanner listener, so typed codes
        // follow the same path as scanned ones.
        setCurrentDialog(new DialogBarcodeInput(this, this).Show());
    }

    @Override
    public void displayPartnerForm() {
        // A new partner's type follows from the ERP type and the document type, so the partner
        // form opens preset for this document.
        Kontrahent partner = new Kontrahent();
        partner.mTyp = ErpConfig.getPartnerTypeByDocumentType(getEntityType(), mPresenter.getDocument().mTypDok);
        mPartnerPresenter.setPartner(partner);
        openFragment(mFragmentPartner, null);
    }

    @Override
    public void onReceiveBarcode(String code) {
        resumeCurrentDialog();
        if (getCurrentFragment(this) instanceof FragmentCameraPreview) {
            // A code coming from the camera preview closes the preview first, so what follows
            // applies to the screen underneath.
            goBackToPreviousFragment();
        }
        mPresenter.getDocument().clearPositionHighlight();
        BarcodeInfo barcodeInfo = new BarcodeInfo(code, mBarcodeConfig, mQtyCodeConfig);
        if (isShowingDialog()) {
            super.onReceiveBarcode(code);
        } else if (mPresenter.getDocument().isReadOnly()) {
            Toast.makeText(this, R.string.document_is_read_only, Toast.LENGTH_SHORT).show();
        } else {
            if ((getCurrentFragment(this) instanceof FragmentPozycje)) {
                Utilities.hideKeyboard(this);
                mPresenter.getDocument().clearPositionHighlight();
                Uom uom = new Uom();
                int eanResult = processEanIfAlreadyExistsOnList(barcodeInfo, uom);
                // Result 1 means an existing position changed. Results 4 and 6 are reported as
                // messages. Any other result, including 2 from serial-number mode, sends the code
                // on to a fresh lookup.
                if (eanResult == 1) {
                    notifyDocumentModification();
                } else if (eanResult != 4 && eanResult != 6) {
                    processEanIfDoesntExistOnList(barcodeInfo);
                } else {
                    mPresenter.showMessageByReturnCode(eanResult);
                }
            } else {
                super.onReceiveBarcode(code);
            }
        }
    }

    private void processEanIfDoesntExistOnList(BarcodeInfo barcodeInfo) {
        // Picking documents always search by EAN, even in serial-number mode, and so do
        // article-assembly documents; only other documents in serial-number mode search serial
        // numbers in the document's warehouse.
        final SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        if (mPresenter.getDocument().mKompletacja) {
            new FindEanTask(barcodeInfo, false, 0, this,
                    mPresenter.getEanFoundListener(), this, mApi, db).executeOnExecutor(getTaskExecutor());
        } else {
            if (!mBarcodeTypeSn || mPresenter.getDocument().isArticleAssembly()) {
                new FindEanTask(barcodeInfo, false, 0, this, mPresenter.getEanFoundListener(),
                        this, mApi, db).executeOnExecutor(getTaskExecutor());
            } else {
                new FindSnTask(barcodeInfo, mPresenter.getDocument().mMag, this,
                        (resultArticle, ean, position) -> {
                            if (resultArticle == null) {
                                showToast(R.string.article_not_found);
                            } else if (!mPresenter.getDocument().snExists(barcodeInfo.getBarcode())) {
                                int docType = mPresenter.getDocument().mTypDok;
                                mPresenter.addPositionAndEnterForm(
                                        new PozycjaDokumentu(
                                                resultArticle, mPresenter.getDocument().mTypDok, barcodeInfo.getBarcode(),
                                                ErpConfig.isPurchaseDocument(getEntityType(), docType),
                                                ErpConfig.isSalesDocument(getEntityType(), docType),
                                                mDbSettingsProvider.getPriceForDocument(resultArticle.mCeny, mTpDao)
                                                        .doubleValue()
                                        ),
                                        resultArticle);
                            } else {
                                showToast(R.string.sn_already_exists_in_document);
                            }
                        }, mApi, db).executeOnExecutor(getTaskExecutor());
            }
        }
    }

    private int processEanIfAlreadyExistsOnList(BarcodeInfo barcodeInfo, Uom uomPasujacy) {
        // In serial-number mode on a non-picking document no list matching happens; 2 lets
        // onReceiveBarcode go on to the serial-number lookup.
        if (mBarcodeTypeSn && !mPresenter.getDocument().mKompletacja) {
            return 2;
        } else {
            return mPresenter.processEanIfAlreadyExists(barcodeInfo, uomPasujacy,
                    mArticleFindListenerBeforeAddingArticleToDocument);
        }
    }

    @Override
    public void notifyDocumentModification() {
        PozycjaDokumentu positionChanged = null;
        int index = 0;
        int positionOnListToRefresh = -1;
        for (PozycjaDokumentu position : mPresenter.getDocument().GetPozycje()) {
            index++;
            if (position.mFlagPositionAdded || position.mFlagPositionModified) {
                position.mHighlighted = true;
                positionOnListToRefresh = index - 1;
                positionChanged = position;
            }
            position.mFlagPositionModified = false;
            position.mFlagPositionAdded = false;
        }
        // On a non-inventory picking document a change that exceeds the picked quantity only plays
        // the error sound, even if picking is finished; otherwise a finished document shows the
        // completion dialog and plays the success sound.
        if (mPresenter.getDocument().mKompletacja && !mPresenter.isInventory()) {
            boolean finished = mPresenter.getDocument().isPickingFinished();
            if (positionChanged == null) {
                if (finished) {
                    setCurrentDialog(DialogOk.show(this, R.string.picking_finished,
                            R.string.picking_finished_description, null));
                    playSuccess();
                }
            } else if (positionChanged.isPickingQtyExceeded()) {
                playError();
            } else if (finished) {
                setCurrentDialog(DialogOk.show(this, R.string.picking_finished,
                        R.string.picking_finished_description, null));
                playSuccess();
            }
        }
        // Visible numbers are recomputed on every call because hiding completed positions can
        // shift them after any change.
        mPresenter.getDocument().
                computeVisiblePositionNumbers(mDbSettingsProvider
                        .getBoolean("pref_hide_completed_positions", false));
        if (positionOnListToRefresh > -1) {
            refreshPozycjeListView(positionOnListToRefresh);
        }
    }

    @Override
    public void  displayArticles(ArticleCriterion articleCriterion, boolean assigningEanToArticle) {
        // The mode flag is set before the search so that the article list presenter overrides see
        // the right mode once the list opens.
        mSelectingArticleToAssignEan = assigningEanToArticle;
        mArticleListPresenter.setArticleCriterion(articleCriterion);
        new FindAllArticlesTask(this, articlesFound -> {
            // The article list opens only when the criterion matches something; an empty result
            // shows a dialog and the current screen stays.
            if (articlesFound.isEmpty()) {
                setCurrentDialog(DialogOk.show(this, R.string.articles,
                        R.string.articles_not_found, null));
            } else {
                openFragment(mFragmentArticles, null);
            }
        }, articleCriterion, mPresenter.getStockIdForInventoryBalance(), DbHelper.getInstance().getReadableDatabase())
                .executeOnExecutor(getTaskExecutor());
    }

    //Można ewentualnie przenieść to do ArticleListPresenter.articleSelected
    private final ArticleFindListener mArticleFindListenerBeforeAddingArticleToDocument =
            (resultArticle, ean, position) -> {
                // Shared by every path that adds a looked-up article: list selection, the context
                // menu, scan matching and the document presenter. A null article shows an error
                // dialog. Assembly documents accept only articles whose mRodzaj is 8, through the
                // simple quantity dialog. Other documents get a priced position whose scanned
                // quantity comes from the presenter for the given ean, at factor 1.0.
                if (resultArticle == null) {
                    setCurrentDialog(DialogOk.show(this, R.string.error,
                            R.string.article_not_found_for_document_position, null));
                } else {
                    if (mPresenter.getDocument().isArticleAssembly()) {
                        if (resultArticle.mRodzaj == 8) {
                            showSimpleNewPositionDialog(resultArticle);
                        } else {
                            showToast(R.string.article_is_not_a_kit);
                        }
                    } else {
                        int docType = mPresenter.getDocument().mTypDok;
                        PozycjaDokumentu pozycjaDokumentu = new PozycjaDokumentu(resultArticle,
                                mPresenter.getDocument().mTypDok,
                                ErpConfig.isPurchaseDocument(getEntityType(), docType),
                                ErpConfig.isSalesDocument(getEntityType(), docType),
                                mDbSettingsProvider
                                        .getPriceForDocument(resultArticle.mCeny,
                                                mTpDao).doubleValue());
                        pozycjaDokumentu.setIloscSkan(mPresenter.getQuantityToAdd(ean), 1.0);
                        mPresenter.showMessageByReturnCode(mPresenter.addPositionAndEnterForm(pozycjaDokumentu,
                                resultArticle));
                    }
                }
            };

    /**
     * Adds a position straight to the end of the document without the full form. The position is
     * flagged as added and made current, so notifyDocumentModification highlights it and scrolls
     * the list to it. The quantity input is limited to the configured integer and fractional digit
     * counts.
     */
    private void showSimpleNewPositionDialog(Towar article) {
        new SimpleNewPositionDialog(this, (articleSelected, quantity) -> {
            mPresenter.getDocument().clearPositionHighlight();
            int docType = mPresenter.getDocument().mTypDok;
            PozycjaDokumentu pozycjaDokumentu = new PozycjaDokumentu(articleSelected,
                    mPresenter.getDocument().mTypDok,
                    ErpConfig.isPurchaseDocument(getEntityType(), docType),
                    ErpConfig.isSalesDocument(getEntityType(), docType),
                    mDbSettingsProvider.getPriceForDocument(article.mCeny, mTpDao).doubleValue());
            pozycjaDokumentu.setIloscSkan(quantity, 1.0);
            pozycjaDokumentu.mFlagPositionAdded = true;
            mPresenter.getDocument().GetPozycje().add(pozycjaDokumentu);
            mPresenter.setCurrentPosition(mPresenter.getDocument().GetPozycje().size() - 1);
            notifyDocumentModification();
            showMessage(R.string.article_added_to_document);
        }).Show(article, 0.0, new InputFilter[]{new DecimalDigitsInputFilter(
                getResources().getInteger(R.integer.length_quantity_integral),
                getResources().getInteger(R.integer.length_quantity_fractional))});
    }

    //Lets the user pick the article to which the unknown barcode gets assigned.
    private void assignEanToArticle1(BarcodeInfo barcodeInfo) {
        // Needs permission to edit articles. The criterion dialog receives article parameters,
        // article types and all groups, plus a camera shortcut. On confirm the barcode is
        // remembered and the article list opens in assignment mode.
        if (mAuthorization.canEditArticles()) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, mDbSettingsProvider);
            GrupyDao grupyDao = new GrupyDao();
            ArrayList grupaArrayList = grupyDao.findAll(db);
            setCurrentDialog(new DialogArticleCriterion(this,
                    mPresenter.getDocument().isArticleAssembly(), articleCriterion -> {
                mEanToAssign = barcodeInfo;
                displayArticles(articleCriterion, true);
            })
                    .Show(towaryParametryDao.get(), ErpConfig.getArticleTypes(),
                            grupaArrayList, this::checkPermissionAndDisplayCamera));
        } else {
            showMessage(R.string.permission_denied_edit_article);
        }
    }

    @Override
    public int openFragment(Fragment fragment, Bundle args) {
        // Extra arguments are merged into the arguments the fragment already holds.
        if (args != null) {
            fragment.getArguments().putAll(args);
        }
        // Opening any screen other than the position form ends temporary-position mode, so a later
        // Back does not remove the last position; the positions list also refreshes the title.
        if (!(fragment instanceof FragmentPozycja)) {
            mPositionPresenter.isTemporaryPosition(false);
            if (fragment instanceof FragmentPozycje) {
                refreshActionBarTitle();
            }
        }

        // Every switch is added to the back stack, and commit returns that entry's id, which
        // displayPositionList keeps.
        return getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null)
                .commit();
    }

    @Override
    public void displayPositionList() {
        // An inventory with no positions and no mIdSgt gets its initial positions before the list
        // is shown.
        if (mPresenter.isInventory() && mPresenter.getDocument().GetPozycje().isEmpty() &&
                mPresenter.getDocument().mIdSgt == 0) {
            mPresenter.setPositionsForEmptyInventory();
        }
        // With an empty back stack the list is opened and its entry id stored; otherwise
        // everything above that entry is popped at once, so the list comes back without a new copy
        // being stacked.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mPositionsFragmentId = openFragment(mFragmentPozycje, null);
        } else {
            getFragmentManager().popBackStackImmediate(mPositionsFragmentId, 0);
        }
    }

    @Override
    public AbsDocument getCurrentDocument() {
        return mPresenter.getDocument();
    }

    @Override
    public void onArticlesModifiedByServer(List<StatusTowaru> listaZmienionychTowarow) {
        // The presenter applies the server's changed article ids to the document.
        mPresenter.updateArticleIds(listaZmienionychTowarow);
    }

    private void showArticleCreateForm(String ean) {
        // The article form opens prefilled with the unknown EAN only for users allowed to create
        // articles.
        if (mAuthorization.canCreateArticles()) {
            mArticlePresenter.prepareArticleToCreate(ean);
            openFragment(mFragmentArticle, null);
        } else {
            showMessage(R.string.permission_denied_create_article);
        }
    }

    @Override
    public void openNewPositionForm(Towar article) {
        // Marks the form as a new position, so Back from it removes the last document position
        // instead of keeping it.
        mPositionPresenter.isTemporaryPosition(true);
        mPositionPresenter.setSelection(mPresenter.getDocument(), mPresenter.getCurrentPosition(), article,
                mPresenter.getCurrentPositionIndex());
        openFragment(mFragmentPozycja, null);
    }

    @Override
    public void performForeignCodeAction(BarcodeInfo barcodeInfo) {
        // The stored setting defaults to ask; any other value runs that action directly, and the
        // dialog's choice feeds the same two-argument method.
        String action = mDbSettingsProvider.getString("pref_foreign_code_action", "ask");
        if (!action.equals("ask")) {
            performForeignCodeAction(barcodeInfo, action);
        } else {
            setCurrentDialog(new DialogForeignCodeAction().show(this, this::performForeignCodeAction, barcodeInfo));
        }
    }

    private void performForeignCodeAction(BarcodeInfo barcodeInfo, String which) {
        // Unknown action strings fall through without doing anything.
        switch (which) {
            case "create_on_the_fly":
                mPresenter.createArticleOnTheFly(barcodeInfo);
                break;
            case "assign_ean_to_article":
                assignEanToArticle1(barcodeInfo);
                break;
            case "create_manually":
                showArticleCreateForm(barcodeInfo.getBarcode());
                break;
        }
    }

    @Override
    public void showDocumentsSentStatuses(List<? extends AbsDocument> documents) {
        // Shows the send result per document; confirming closes the activity, and each row is
        // drawn with the ERP-specific status holder.
        new DialogDocumentSendResult().show(this, documents, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }, () -> new DocumentStatusViewHolder(getEntityType()));
    }

    @Override
    public void askUserToSendDocumentWhenStockExceeded(DocumentVerificationResult result, final Delegates.Action<Boolean> callback) {
        // The positive button becomes true for the callback, and any other button becomes false.
        DialogStockLevelExceededV2.show(this, result.mPositions,
                (dialog, which) -> callback.Action(which == DialogInterface.BUTTON_POSITIVE));
    }

    @Override
    public void onPartnersModifiedByServer(List<StatusKontrahenta> listaStatusowKontrahentow) {
        // The presenter applies the server's partner status changes to the document.
        mPresenter.updatePartnerId(listaStatusowKontrahentow);
    }

    @Override
    public void onPartnerChangesApplied(Kontrahent partner, boolean changesApplied) {
        // The toast tells an edit apart from a newly created partner, then the document takes the
        // partner and the partner form closes.
        showToast(changesApplied ? R.string.changes_applied : R.string.partner_created);
        mPresenter.setPartner(partner);
        goBackToPreviousFragment();
    }
}
