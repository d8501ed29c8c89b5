/*
 * Runs the editing screens for one document with positions: header, position list, a single
 * position, article list and details, extra codes and units, partner form and pictures. They are
 * fragments swapped in one container and kept on a back stack. onCreate builds the DAOs, fragments
 * and presenters, and the DocumentPresenter then loads the document and calls
 * notifyDocumentPreloaded, which rebuilds the fragments and opens the header. On the position
 * list, scanned barcodes are first matched against existing positions, then looked up as articles,
 * serial numbers or batches. The shared ArticleFindListener then turns the found article into a
 * new position. Added or modified flags on positions feed notifyDocumentModification, and saving
 * runs as a background task guarded by mIsSaving and mBackPressed.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.DocumentTypesDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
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
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.EntryForm;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.ArticleFindListener;
import pl.com.ixvovo.xmag_common.model.asynctask.BatchListFindListener;
import pl.com.ixvovo.xmag_common.model.asynctask.FindAllArticlesTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByBarcodeTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByIdTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindSnTask;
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
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.DocumentStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.dialog.DialogArticleCriterion;
import pl.com.ixvovo.xmag_common.view.dialog.DialogBarcodeInput;
import pl.com.ixvovo.xmag_common.view.dialog.DialogBatchCriterion;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentInitializationSettings;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogForeignCodeAction;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPositionBatchSplit;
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

public class ActivityDokument extends BaseActivity implements FragmentNaglowek.InterfaceFragmentNaglowek, BarcodeScannerListener, DocumentContract.View,
    PartnerContract.View, PositionListContract.MainView
{
  private BaseServerApi mApi;
  private DocumentTypesDao mDocTypeDao;
  private StanyDao mStanyDao;
  private TowarDao mTowarDao;
  private DocumentContract.Presenter mPresenter;
  private ArticleListContract.Presenter mArticleListPresenter;
  private ArticleContract.Presenter mArticlePresenter;
  private PositionListContract.Presenter mPositionListPresenter;
  private PositionContract.Presenter mPositionPresenter;
  private PartnerContract.Presenter mPartnerPresenter;
  private ArticlePicturesPresenter mPicturesPresenter;
  private FragmentNaglowek mFragmentHeader;
  private FragmentTowary mFragmentArticles;
  private FragmentTowar mFragmentArticle;
  private FragmentWielokody mFragmentExtraCodes;
  private FragmentJmDodatkowe mFragmentExtraUnits;
  private FragmentPozycje mFragmentPozycje;
  private FragmentPozycja mFragmentPozycja;
  private FragmentPartner mFragmentPartner;
  private FragmentArticlePictures mFragmentPictures;
  private Podmiot mPodmiot;
  /**
   * Back-stack entry id returned by the commit that first opened the position list;
   * displayPositionList pops back to this entry instead of pushing a second copy of the list.
   */
  private int mPositionsFragmentId;
  /**
   * Set from the options menu; when true, a scan on a non-picking document skips the
   * existing-position check and is treated as a serial number, unless the document is an assembly.
   */
  private boolean mBarcodeTypeSn = false;
  /**
   * Barcode waiting to be attached to an article the user picks from the article list; it is
   * stored when the article criterion dialog is confirmed and read in articleSelected.
   */
  private BarcodeInfo mEanToAssign;
  private DialogBatchCriterion mDialogBatchSearchCriterion;
  /**
   * True while the article list is used to pick an article for mEanToAssign; it hides the add
   * button and changes what happens after the article is saved. Only displayArticles sets or
   * clears it.
   */
  private boolean mSelectingArticleToAssignEan;
  /**
   * Marks that the current save was started by Back on the header, so the save callback finishes
   * the activity once the save succeeds.
   */
  private boolean mBackPressed;
  /**
   * Re-entry guard for saveDocument; it is set before the save task starts and cleared in the task
   * callback whatever the result.
   */
  private boolean mIsSaving;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The base class setup may already have finished the activity; in that case no database,
    // fragment or presenter is created.
    if (isFinishing()) {
      return;
    }

    mIsSaving = false;
    setContentView(R.layout.activity_with_fragments);

    mApi = SocketSingleton.getConnection();

    // db
    mTowarDao = new TowarDao();
    mStanyDao = new StanyDao();
    // One writable database handle from the shared helper is passed to the DAOs and presenters
    // built here, so they all work on the same connection.
    final SQLiteOpenHelper dbHelper = DbHelperSingleton.getInstance();
    final SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
    mDocTypeDao = new DocumentTypesDao(dbWrite);

    final ParametersDao parametersDao = new ParametersDao();
    // Entity data read from the stored parameters is kept in mPodmiot, because createFragments is
    // called again with it after the document is loaded.
    mPodmiot = parametersDao.getEntityData(dbHelper);
    // createFragments must run before the DocumentPresenter is built, because it creates
    // mPositionListPresenter, which is passed into that constructor.
    createFragments(dbWrite, mPodmiot);
    setPresenter(new DocumentPresenter(this, this, mPodmiot, mCommonSettingsProvider,
        mDbSettingsProvider, mApi, dbWrite, mPositionListPresenter, this.mArticleFindListenerBeforeAddingArticleToDocument,
        mAuthorization, getTaskExecutor()));

    // Loading is asynchronous from this activity's point of view: the presenter reports back
    // through notifyDocumentPreloaded, which opens the first fragment or finishes on failure.
    mPresenter.readDocument(savedInstanceState, getIntent());
  }

  @Override
  public void setPresenter(DocumentContract.Presenter presenter) {
    this.mPresenter = presenter;
  }

  /**
   * Creates every fragment and its presenter and wires them to this activity through anonymous
   * presenter subclasses. A second call replaces all these fields with fresh instances, so
   * fragment and presenter references from before it no longer match the fields.
   */
  private void createFragments(SQLiteDatabase dbWrite, Podmiot podmiot) {
    // read article parameters
    final TowaryParametryDao towaryParametryDao = new TowaryParametryDao(dbWrite, mDbSettingsProvider);
    // Article parameters are read once here and handed to ArticlePresenter; the article-assignment
    // flow reads them again separately.
    final TowaryParametry articleParameters = towaryParametryDao.get();

    // fragmenty
    mFragmentHeader = new FragmentNaglowek();
    mFragmentPozycje = new FragmentPozycje(this);
    // The position list presenter gets FragmentPozycje as its view, so the positions screen is
    // driven through mPositionListPresenter.getView().
    mPositionListPresenter = new PositionListPresenter(this, mFragmentPozycje, mDbSettingsProvider,
        dbWrite, getEntityType(), mAuthorization, getTaskExecutor());
    mFragmentPozycja = new FragmentPozycja();
    // PositionPresenter callbacks are overridden here so that navigation requests from the
    // position form go through this activity's fragment handling.
    mPositionPresenter = new PositionPresenter(this, mFragmentPozycja, mDbSettingsProvider, mApi,
        dbWrite, mAuthorization, getTaskExecutor(), this, getLayoutInflater(), this::setCurrentDialog) {
      @Override
      public void displayArticle(Towar article) {
        // A null article is ignored, so the article screen is never opened empty from a position.
        if (article != null) {
          mArticlePresenter.setArticle(article, mAuthorization.canEditArticles());
          openFragment(mFragmentArticle, null);
        }
      }

      @Override
      public void onBatchSplitModified() {
        // While the single-position screen is visible, that fragment redraws its own batch split.
        // Otherwise the change is handled like any other document edit, which highlights flagged
        // positions and runs the picking checks.
        if (getCurrentFragment(ActivityDokument.this) instanceof FragmentPozycja) {
          mFragmentPozycja.onBatchSplitModified();
        }
        else {
          notifyDocumentModification();
        }
      }

      @Override
      public void displayPositionList() {
        ActivityDokument.this.displayPositionList();
      }
    };
    // Article list callbacks: a plain selection opens the article details, while
    // articleSelectedToAdd turns the article into a new document position.
    mArticleListPresenter = new ArticleListPresenter(mDbSettingsProvider, dbWrite, mTpDao, getTaskExecutor(), mAuthorization) {
      @Override
      public void articleSelected(Towar article) {
        // The article is reloaded by id with stock data for the document's stock id, so details
        // show current values rather than the list row.
        new FindArticleByIdTask(ActivityDokument.this, (article1, barcodeInfo, extraCode,
            listOfBatches) -> {
          if (article1 != null) {
            // In assignment mode the scanned code goes to the main EAN only if it is empty.
            // Otherwise it is added as an extra code in the base unit with factor 1.0, so an
            // existing EAN is never overwritten.
            if (mSelectingArticleToAssignEan) {
              // nie nadpisujemy istniejacej cechy
              if (article1.mEan.isEmpty()) {
                article1.mEan = mEanToAssign.getBarcode();
              }
              else {
                article1.mKodyDodatkowe
                    .add(new Wielokod(mEanToAssign.getBarcode(),
                        article1.mJmPodst, 1.0d));
              }
            }
            // Editing is allowed only if the user has the article-edit permission; the assigned
            // code is stored once the article form is saved.
            mArticlePresenter.setArticle(article1, mAuthorization.canEditArticles());
            openFragment(mFragmentArticle, null);
          }
          else {
            // A null result from the id lookup means the article could not be found, so an error
            // dialog is shown instead of the details screen.
            setCurrentDialog(
                DialogOk.show(ActivityDokument.this, R.string.error, R.string.article_not_found_for_document_position, null));
          }
        }, article.mIdTowaru, getStockIdForInventoryBalance(), ActivityDokument.this.mCommonSettingsProvider,
            ActivityDokument.this.mDbSettingsProvider, mApi,
            DbHelperSingleton.getInstance().getReadableDatabase(),
            null, mTowarDao, mStanyDao, null)
            .executeOnExecutor(getTaskExecutor());
      }

      @Override
      public void articleSelectedToAdd(Towar article) {
        // sprawdzamy czy ma dozwolony typ - dla dokumenty zlozeniowego
        // moze byc tylko zestaw
        if (mPresenter.getDocument().isArticleAssembly()) {
          // On an assembly document only articles whose mRodzaj is 8 may be added; any other value
          // is rejected with the not-a-kit toast.
          if (article.mRodzaj != 8) {
            showToast(R.string.article_is_not_a_kit);
            return;
          }
        }

        // On a picking document, adding articles that are not already on the document needs the
        // per-document-type permission canAddPositionsOnPicking.
        if (mPresenter.getDocument().mKompletacja) {
          if (!mAuthorization.getDocumentTypeAuth(mPresenter.getDocument().mTypDok).canAddPositionsOnPicking()) {
            setCurrentDialog(
                DialogOk.show(ActivityDokument.this, R.string.information, R.string.completion_extending_disabled, null));
            return;
          }
        }

        // The lookup result goes to the shared listener
        // mArticleFindListenerBeforeAddingArticleToDocument, which builds the position and opens
        // its form.
        new FindArticleByIdTask(ActivityDokument.this,
            mArticleFindListenerBeforeAddingArticleToDocument, article.mIdTowaru, getStockIdForInventoryBalance(), ActivityDokument.this.mCommonSettingsProvider,
            ActivityDokument.this.mDbSettingsProvider, mApi, DbHelperSingleton.getInstance().getReadableDatabase(), null, mTowarDao, mStanyDao, null)
            .executeOnExecutor(getTaskExecutor());
      }

      @Override
      public int getStockIdForInventoryBalance() {
        return mPresenter.getStockIdForInventoryBalance();
      }

      @Override
      public boolean displayAddButton() {
        // The add button is hidden while picking an article to receive a code, so in that mode the
        // list can only select.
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
    // ArticlePresenter callbacks decide where to go after an article is created, edited or
    // deleted, and whether the extra code or unit screens open.
    mArticlePresenter = new ArticlePresenter(this, mFragmentArticle, podmiot, mCommonSettingsProvider,
        mDbSettingsProvider, mApi, articleParameters, dbWrite, this, getTaskExecutor(), mAuthorization) {
      @Override
      public void onNewArticleCreated(Towar article) {
        // After the form is closed, the new article is passed to the EAN-found listener with a
        // BarcodeInfo built from its EAN, as if that code had just been scanned, so it becomes a
        // position right away.
        goBackToPreviousFragment();

        // jezeli serwer jest online to artykul juz zostal zapisany
        // i ma id, wiec nie ma obawy ze bedzie duplikat
        mPresenter.getEanFoundListener().onArticleFound(article,
            new BarcodeInfo(article.mEan, mCommonSettingsProvider, mQtyCodeConfig), null, null);
      }

      @Override
      public void onExistingArticleModified(Towar article) {
        // update positions
        updatePositions(article);

        // w przypadku edycji nalezy zaktualizowac liste pozycji - nie stworzymy
        // nowej pozycji
        mPositionPresenter.updatePosition(article);

        // After the code is assigned, the user goes straight back to the position list; after a
        // plain edit only one fragment is popped.
        if (mSelectingArticleToAssignEan) {
          displayPositionList();
        }
        else {
          goBackToPreviousFragment();
        }
      }

      @Override
      public void displayExtraCodes() {
        // Read-only viewing of extra codes is only offered when the article has some; in edit mode
        // the empty screen opens so codes can be added.
        if (isEditable() || !getArticle().mKodyDodatkowe.isEmpty()) {
          openFragment(mFragmentExtraCodes, null);
        }
        else {
          showToast(R.string.no_extra_codes);
        }
      }

      @Override
      public void displayExtraUnits() {
        // Same rule as for extra codes: when editing is off and there are no extra units, a toast
        // is shown instead of the empty screen.
        if (isEditable() || !getArticle().mJednostkiDodatkowe.isEmpty()) {
          openFragment(mFragmentExtraUnits, null);
        }
        else {
          showToast(R.string.no_extra_units);
        }
      }

      @Override
      public void onArticleDeleted() {
        // A deleted article cannot be shown any longer, so navigation returns to the first
        // fragment instead of one step back.
        goBackToFirstFragment();
        showToast(R.string.article_has_been_deleted);
      }

      @Override
      public void setCurrentDialog(AlertDialog dialog) {
        ActivityDokument.this.setCurrentDialog(dialog);
      }
    };
    mFragmentExtraCodes = new FragmentWielokody();
    mFragmentExtraCodes.setPresenter(mArticlePresenter);
    mFragmentExtraUnits = new FragmentJmDodatkowe();
    mFragmentExtraUnits.setPresenter(mArticlePresenter);
    mFragmentPartner = FragmentPartner.newInstance();
    // The partner presenter takes this activity as both context and view; onPartnerChangesApplied
    // and setErrorOnField below are its callbacks.
    final PartnerPresenter p = new PartnerPresenter(this, this, mApi,
        DbHelperSingleton.getInstance().getWritableDatabase(), getTaskExecutor());
    mPartnerPresenter = p;
    mFragmentPartner.setPresenter(p);

    mFragmentPictures = FragmentArticlePictures.newInstance();
    // The lambda lets the pictures presenter open the pictures fragment itself once the pictures
    // are ready.
    mPicturesPresenter = new ArticlePicturesPresenter(mFragmentPictures, this, this,
        v -> openFragment(mFragmentPictures, null), mApi, mAuthorization, getTaskExecutor());
    mFragmentPictures.setPresenter(mPicturesPresenter);
  }

  /**
   * Copies a changed article name onto every position of the current document that refers to that
   * article.
   */
  private void updatePositions(Towar article) {
    for (PozycjaDokumentu position : mPresenter.getDocument().GetPozycje()) {
      // Id 0 is excluded on both sides: an article with id 0 would otherwise match every position
      // with id 0. Example: article id 0 against positions with ids 0, 0 and 5 renames none of
      // them.
      if (position.mIdTowaru != 0 && position.mIdTowaru == article.mIdTowaru) {
        // zmieniamy nazwy towarow (pozycje byly tworzone jak bylo
        // poprzednia nazwa
        // szukamy pozycji istniejacych i modyfikujemy nazwy artykulow
        position.mNazwa = article.mNazwa;
      }
    }
  }

  @Override
  public void notifyDocumentPreloaded(AbsDocument document, AbsDocument sourceDocument, Bundle savedInstanceState) {
    // check if document was successfully preloaded
    if (document == null) {
      // A null document means loading failed, so the activity closes without showing anything.
      finish();
    }
    else {
      // po wyrzuceniu fragmentu jest tworzony ponownie
      createFragments(DbHelperSingleton.getInstance().getWritableDatabase(), mPodmiot);

      // ustawienie naglowka po odczytaniu dokumentu
      refreshActionBarTitle();

      // The header is opened as the first screen. When the intent carries an article id, the
      // position list is opened on top of it, and onAttachFragment then offers the quantity dialog
      // for that article.
      openFirstFragment(mFragmentHeader, savedInstanceState, getIntent());
      final Intent intent = getIntent();
      // Default 0 means no article was requested; this value also suppresses the initialization
      // settings dialog below.
      final int articleId = intent.getIntExtra(BaseActivityDocumentList.EXTRA_ARTICLE_ID, 0);
      if (articleId != 0) {
        openFragment(mFragmentPozycje, savedInstanceState);
      }

      // odswiezanie menu, aby bylo widoczne dla dokumentow przyjeciowch
      invalidateOptionsMenu();

      // wyswietlamy dialog do ustawienia parametrow zbierania
      // pozycji
      // tylko dla nowych dokumentow
      final boolean canPickWithoutScanning = document.getPositionCount() > 0 && document.mKompletacja
                                                 && !mPresenter.isInventory()
                                                 && getAuthorizations().getDocumentTypeAuth(document.mTypDok)
                                                        .canPickWithoutScanning();
      // The initialization dialog is offered for documents of type 100000, or for picking
      // documents that already have positions when the user may pick without scanning.
      final boolean isTakeStockDocument = document.mTypDok == 100000;
      // The display_picking_settings preference, default true, lets the user turn the
      // initialization dialog off entirely.
      final boolean displayPickingSettings = mDbSettingsProvider.getBoolean("display_picking_settings", true);
      // A modification time of 0 ms is used as the test for a document never saved before.
      // Example: a new picking document with 3 positions, no article id extra and the permission
      // gets the dialog; the same document once saved does not.
      if (!document.isReadOnly() && (document.mDataZmiany.getTime() == 0L) && displayPickingSettings
              && articleId == 0 && (isTakeStockDocument || canPickWithoutScanning)) {
        // The callback receives the user's two choices; copying runs first so that target
        // quantities can then be written onto the copied positions too.
        new DialogDocumentInitializationSettings().show(this, (writeTargetQuantity, copyPositions) -> {
          // Copying from the source document honours the hide-completed-positions preference; when
          // there is no source document, an error dialog is shown and nothing is copied.
          if (copyPositions) {
            if (sourceDocument != null) {
              document.copyPositions(sourceDocument, mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
            }
            else {
              // pokaz komunikat, ze nie znaleziono dokumentu zrodlowego
              setCurrentDialog(
                  DialogOk.show(this, R.string.error, R.string.reference_document_not_found, null));
            }
          }

          // writeTargetQuantity is a separate choice from copying and runs even when the copy was
          // refused for lack of a source document.
          if (writeTargetQuantity) {
            document.writeTargetQuantity();
          }
        }, canPickWithoutScanning, isTakeStockDocument);
      }

    }
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    // Opens the quantity dialog as soon as the position list attaches, when the intent named an
    // article. It targets that article's first position (index above -1).
    super.onAttachFragment(fragment);

    // wyswietlenie blyskawicznego okna do wpisania ilosci
    if (fragment instanceof FragmentPozycje) {
      int articleId = getIntent().getIntExtra(BaseActivityDocumentList.EXTRA_ARTICLE_ID, 0);
      // mPresenter is still null if a fragment attaches before onCreate assigns it, for example
      // when the framework restores fragments during super.onCreate.
      if (articleId != 0 && mPresenter != null) {
        final int i = mPresenter.getDocument().findFirstPositionNumberByArticleId(articleId);
        if (i > -1) {
          // Arguments (index, false, true, false): no default quantity, target quantity on picking
          // documents, no scroll.
          displayDialogQuantity(i, false, true, false, null);
        }
      }
    }
  }

  private void refreshActionBarTitle() {
    final ActionBar actionBar = getSupportActionBar();
    // Title format is the ERP document type name, a space, then the document's own name;
    // getSupportActionBar is assumed non-null here.
    actionBar.setTitle(ErpConfig.getDocumentTypeName(getEntityType(), mPresenter.getDocument().mTypDok) + " " + mPresenter.getDocument().mNazwa);
  }

  @Override
  public void performForeignCodeAction(final BarcodeInfo barcode) {
    // Setting pref_foreign_code_action, default ask, picks how an unknown barcode is handled; any
    // stored value other than ask skips the dialog.
    String foreignCodeAction = mDbSettingsProvider.getString("pref_foreign_code_action", "ask");
    if (!foreignCodeAction.equals("ask")) {
      performForeignCodeAction(barcode, foreignCodeAction);
    }
    else {
      // The dialog calls back into the two-argument overload with the option the user picked, so
      // both paths end in the same switch.
      setCurrentDialog(new DialogForeignCodeAction().show(this, this::performForeignCodeAction,
              barcode));
    }
  }

  private void performForeignCodeAction(final BarcodeInfo barcode, final String option) {
    // Options not in this switch are ignored and the unknown code is dropped silently.
    switch (option) {
      case "assign_ean_to_article":
        assignEanToArticle1(barcode);
        break;
      case "create_manually":
        showArticleCreateForm(barcode.getBarcode());
        break;
      case "create_on_the_fly":
        mPresenter.createArticleOnTheFly(barcode);
        break;
    }
  }

  private void showArticleCreateForm(String barcode) {
    // Needs the create-article permission; without it a message is shown and no form opens.
    if (mAuthorization.canCreateArticles()) {
      mArticlePresenter.prepareArticleToCreate(barcode);
      openFragment(mFragmentArticle, null);
    }
    else {
      showMessage(R.string.permission_denied_create_article);
    }
  }

  private void assignEanToArticle1(final BarcodeInfo barcode) {
    // The assignment flow needs the article-edit permission, because the chosen article is changed
    // to hold the new code.
    if (mAuthorization.canEditArticles()) {
      // pobierz parametry, rodzaje i grupy
      final SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
      final TowaryParametryDao towaryParametryDao = new TowaryParametryDao(db, mDbSettingsProvider);
      final TowaryParametry towaryParametry = towaryParametryDao.get();
      final GrupyDao grupyDao = new GrupyDao();

      // Raw ArrayList of all article groups for the criterion dialog's group choice.
      final ArrayList articleGroups = grupyDao.findAll(db);
      // mEanToAssign is only stored once the criterion dialog is confirmed, so cancelling it
      // leaves any earlier value untouched.
      final DialogArticleCriterion dialogArticleCriterion = new DialogArticleCriterion(
              this, mPresenter.getDocument().isArticleAssembly(),
              criterion -> {
                mEanToAssign = barcode;
                displayArticles(criterion, true);
              }
      );
      // The camera callback lets the criterion dialog scan a search value via
      // checkPermissionAndDisplayCamera.
      setCurrentDialog(dialogArticleCriterion.Show(towaryParametry, ErpConfig.getArticleTypes(), articleGroups,
              this::checkPermissionAndDisplayCamera));
    }
    else {
      showMessage(R.string.permission_denied_edit_article);
    }
  }

  @Override
  public int openFragment(Fragment fragment, Bundle savedInstanceState) {
    // Saved state is merged into the fragment's existing arguments, so any fragment opened with
    // non-null state must already have an arguments bundle.
    if (savedInstanceState != null) {
      fragment.getArguments().putAll(savedInstanceState);
    }

    // The title is refreshed only when the position list opens; the single-position screen leaves
    // it alone.
    if (!(fragment instanceof FragmentPozycja)) {
      if (fragment instanceof FragmentPozycje) {
        refreshActionBarTitle();
      }
    }

    final FragmentManager fm = getFragmentManager();
    // Each call replaces the container and pushes a back-stack entry. The returned commit id is
    // the back-stack identifier used by displayPositionList.
    return fm.beginTransaction().replace(R.id.fragment_container, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
  }

  @Override
  public void displayPositionList() {
    // jezeli dokument zostal utworzony i nie utworzono pozycji dla
    // inwentaryzacji
    // to dopiero utworzmy pozycje
    if (mPresenter.isInventory() && mPresenter.getDocument().GetPozycje().isEmpty() && mPresenter.getDocument().mIdSgt == 0) {
      // An inventory document that is still empty and has no mIdSgt gets its positions generated
      // before the list is shown.
      mPresenter.setPositionsForEmptyInventory();
    }

    // With an empty back stack the list is pushed and its entry id stored; otherwise everything
    // above the stored entry is popped, flag 0 keeping the list entry itself.
    if (getFragmentManager().getBackStackEntryCount() == 0) {
      mPositionsFragmentId = openFragment(mFragmentPozycje, null);
    }
    else {
      // Returning to an existing list counts as a modification, so flagged positions get
      // highlighted and the picking checks run.
      getFragmentManager().popBackStackImmediate(mPositionsFragmentId, 0);
      notifyDocumentModification();
    }
  }

  @Override
  public AbsDocument getCurrentDocument() {
    return mPresenter.getDocument();
  }

  @Override
  public void displayArticles(ArticleCriterion articleCriterion, boolean selectingArticleToAssignEan) {
    // The assignment flag is set before the search so the list callbacks see the right mode as
    // soon as the list appears.
    mSelectingArticleToAssignEan = selectingArticleToAssignEan;
    mArticleListPresenter.setArticleCriterion(articleCriterion);
    // The task searches all matching articles for the document's stock id; its result is only used
    // to decide between the not-found dialog and opening the list.
    new FindAllArticlesTask(this, listOfAllArticles -> {
      if (listOfAllArticles.isEmpty()) {
        setCurrentDialog(DialogOk.show(this, R.string.articles, R.string.articles_not_found, null));
      }
      else {
        openFragment(mFragmentArticles, null);
      }
    }, articleCriterion, mPresenter.getStockIdForInventoryBalance(), DbHelperSingleton.getInstance().getReadableDatabase()
            , mTowarDao).executeOnExecutor(getTaskExecutor());
  }

  @Override
  public void displayPosition(int index, boolean clicked) {
    // params for fragment
    final Bundle params = new Bundle();
    // The CLICKED flag tells FragmentPozycja whether the user opened the position from the list.
    params.putBoolean("CLICKED", clicked);

    final PozycjaDokumentu pozycjaDokumentu;

    // reset "highlighted" items - po edycji nie chcemy
    // zeby komorka byla nadal podswietlona
    mPresenter.getDocument().clearPositionHighlight();

    // Only the upper bound is checked; when the index is not below the position count, nothing
    // happens.
    if (mPresenter.getDocument().GetPozycje().size() > index) {
      // The chosen position becomes the presenter's current position and is highlighted before the
      // form opens.
      mPresenter.setCurrentPosition(index);

      pozycjaDokumentu = mPresenter.getCurrentPosition();
      pozycjaDokumentu.mHighlighted = true;

      final int stockId = mPresenter.getStockIdForInventoryBalance();

      // pobierz artykul z bazy danych, jego dane moga sie zmienic
      if (pozycjaDokumentu.mIdTowaru != 0) {
        // Positions with an article id reload the article with stock data for the document's stock
        // id, since its data may have changed since the position was made.
        new FindArticleByIdTask(ActivityDokument.this, (article, barcodeInfo, extraCode, listOfBatches) -> {
          if (article != null) {
            mArticlePresenter.setArticle(article, false);
            mPositionPresenter.setSelection(mPresenter.getDocument(), pozycjaDokumentu, article,
                mPresenter.getCurrentPositionIndex(), false, false);
            openFragment(mFragmentPozycja, params);
          }
          else {
            setCurrentDialog(
                DialogOk.show(ActivityDokument.this, R.string.error, R.string.article_not_found_for_document_position, null));
          }
        }, pozycjaDokumentu.mIdTowaru, stockId, mCommonSettingsProvider,
            ActivityDokument.this.mDbSettingsProvider, mApi, DbHelperSingleton.getInstance().getReadableDatabase(),
            null, mTowarDao, mStanyDao, null)
            .executeOnExecutor(getTaskExecutor());
      }
      else {
        // A position with no article id, typically typed in by hand, opens with no article:
        // setArticle(null) is followed by reading that null back for the selection.
        mArticlePresenter.setArticle(null, false);
        mPositionPresenter.setSelection(mPresenter.getDocument(), pozycjaDokumentu, mArticlePresenter.getArticle(),
            mPresenter.getCurrentPositionIndex(), false, false);
        openFragment(mFragmentPozycja, params);
      }
    }
  }

  @Override
  public void createPosition() {
    // utworz pusta pozycje i dodaj do kolekcji pozycji na dokumencie
    final PozycjaDokumentu pozycjaDokumentu = new PozycjaDokumentu();
    // The new empty position is added with no article, and the return code from the add is turned
    // into a user message by the presenter.
    mPresenter.showMessageByReturnCode(mPresenter.addPositionAndEnterForm(pozycjaDokumentu, null));
  }

  @Override
  public AbsDocument getDocument() {
    return mPresenter.getDocument();
  }

  @Override
  public synchronized void saveDocument(final boolean firstTimeSaving) {
    // Read-only documents are never saved, and a call made while a save is running returns at
    // once; synchronized keeps two threads from passing the check together.
    if (mPresenter.getDocument().isReadOnly() || mIsSaving) {
      return;
    }
    mIsSaving = true;

    // The callback receives the save result; all flag handling below happens there, after the
    // background task ends.
    new TaskSaveDocument(mPresenter.getDocument(), this, result -> {
      final AbsDocument document = mPresenter.getDocument();

      // On a failed save nothing is shown here, and the flags are only reset below, so the
      // activity stays open even when Back started the save.
      if (result) {
        // zapis zakonczony pomyslnie

        // jezeli dokument ma jakies pozycje i zapisujemy go po raz pierwszy
        // to jezeli pracujemy online to mozemy wyslac
        if (firstTimeSaving == false || document.GetPozycje().isEmpty() || !SocketSingleton.isConnected()) {
          // A toast is enough unless this is the first save of a non-empty document while a
          // connection is up; only then is the user asked whether to send.
          showToast(R.string.document_saved);
        }
        else {
          // pytamy uzytkownika czy ma wyslac dokument
          mBackPressed = false;
          // Asking to send clears mBackPressed first, so a Back-triggered save never closes behind
          // this question; sending is left to the presenter.
          setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              mPresenter.sendCurrentDocumentIfOnline();
            }
          }).Show(
              getString(R.string.document_sending),
              getString(R.string.ask_document_send),
              getString(R.string.yes),
              getString(R.string.no)));
        }

        // The document's partner symbol is stored as the default partner after each successful
        // save.
        mPresenter.setDefaultPartner(mPresenter.getDocument().mSymbolKontrahenta);

        // Documents created on the device refresh the presenter's selection after saving.
        if (document.isDocumentCreatedLocally() == true) {
          mPresenter.updateSelection();
        }

        // Back on the header set this flag, so the activity closes only once the save has
        // succeeded.
        if (mBackPressed) {
          mBackPressed = false;
          finish();
        }
      }
      // Both flags are cleared whatever the result, so a failed save can be retried and a later
      // save does not close the activity.
      mBackPressed = false;
      mIsSaving = false;
    }, mDbSettingsProvider, DbHelperSingleton.getInstance().getWritableDatabase(),
        getEntityType()).executeOnExecutor(getTaskExecutor());
  }

  @Override
  public void displayCamera() {
    checkPermissionAndDisplayCamera();
  }

  @Override
  public int getEntityType() {
    // The entity type is the ERP value of the current server login; ErpConfig uses it to look up
    // document type names and rules.
    return mApi.getLogin().getErp();
  }

  @Override
  public String getEntityName() {
    return mApi.getLogin().getPodmiot();
  }

  @Override
  public SQLiteDatabase getReadableDb() {
    return DbHelperSingleton.getInstance().getReadableDatabase();
  }

  @Override
  public Authorizations getAuthorizations() {
    return mAuthorization;
  }

  @Override
  public void refreshPozycjeListView(int position) {
    // Refresh requests are ignored unless the position list is the visible fragment.
    if (getCurrentFragment(this) instanceof FragmentPozycje) {
      mPositionListPresenter.getView().refreshListView(position);
    }
  }

  @Override
  public void onBackPressed() {
    final Fragment currentFragment = getCurrentFragment(this);
    // Back behaves differently per screen: the header may save and close, a temporary position is
    // discarded, and unsent pictures prompt before leaving.
    if (currentFragment instanceof FragmentNaglowek) {
      // sprawdz czy dokument ma pozycje lub narodzon do inwentaryzacji
      // jezeli nie to zakoncz dzialanieactivity
      if ((mPresenter.getDocument().GetPozycje().isEmpty() && mPresenter.getDocument().mIdSgt == 0) || mPresenter.getDocument().isReadOnly()) {
        // Nothing is worth saving when there are no positions and no mIdSgt, and a read-only
        // document cannot be saved, so the activity just closes.
        finish();
      }
      else {
        // If the header input is invalid, Back does nothing and the user stays on the header.
        if (((EntryForm) currentFragment).isInputDataCorrect()) {
          mBackPressed = true;
          saveDocument(false);
        }
      }
    }
    // sprawdz czy fragment pozycja
    else if (currentFragment instanceof FragmentPozycja && mPositionPresenter.isTemporaryPosition()) {
      // The temporary position is taken to be the last one in the list, so the last entry is
      // removed before returning to the list.
      mPresenter.getDocument().GetPozycje().remove(mPresenter.getDocument().GetPozycje().size() - 1);
      displayPositionList();
      mPositionPresenter.clearSelection();
    }
    else if (currentFragment instanceof FragmentArticlePictures && mPicturesPresenter.getNewPicturesCount() > 0) {
      // pytamy o zapisanie zdjec na serverze
      new DialogYesNo(this, (dialog, which) -> {
        // Yes uploads and keeps the pictures screen open; No leaves through the default Back
        // handling, dropping the pictures not yet sent.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          mPicturesPresenter.uploadPictures();
        }
        else {
          super.onBackPressed();
        }
      }).Show("", getString(R.string.question_send_new_pictures_before_exit), getString(R.string.yes), getString(R.string.no));
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // Before the document is loaded no items are inflated, but true keeps the menu available so it
    // can be rebuilt after invalidateOptionsMenu.
    if (mPresenter == null || mPresenter.getDocument() == null) {
      return true;
    }

    getMenuInflater().inflate(R.menu.menu_dokument, menu);

    final Fragment currentFragment = getCurrentFragment(this);
    // On the position list every item is kept, but the barcode type submenu stays only for
    // document types -4 and -45; there the current scan mode is checked.
    if (currentFragment instanceof FragmentPozycje) {
      // wszystkie opcje sa dostepne

      // chowamy menu o SN
      if (!(mPresenter.getDocument().mTypDok == -4
                  || mPresenter.getDocument().mTypDok == -45)) {
        menu.removeItem(R.id.menu_barcode_type);
      }
      else {
        final MenuItem menuItem = menu.findItem(mBarcodeTypeSn ? R.id.barcode_type_sn : R.id.barcode_type_ean);
        menuItem.setChecked(true);
      }
        MenuItem menuItem = menu.findItem(R.id.menu_fast_scan);
        menuItem.setChecked(mDbSettingsProvider.getBoolean("pref_fast_scan", true));

        menuItem = menu.findItem(R.id.menu_merge_articles);
        menuItem.setChecked(mDbSettingsProvider.getBoolean("pref_merge_articles", true));

        menuItem = menu.findItem(R.id.menu_code_repeating_lock);
        menuItem.setChecked(mDbSettingsProvider.getBoolean("pref_code_repeating_lock", false));
        // The repeated-code lock can be toggled only on documents that are neither picking nor
        // inventory.
        menuItem.setEnabled(!mPresenter.getDocument().mKompletacja && !mPresenter.isInventory());

        menuItem = menu.findItem(R.id.menu_hide_completed_positions);
        menuItem.setChecked(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));
        // Hiding completed positions applies only to picking documents, so the item is disabled
        // elsewhere.
        menuItem.setEnabled(mPresenter.getDocument().mKompletacja);
    }
    else if (!(currentFragment instanceof FragmentCameraPreview || currentFragment instanceof FragmentTowar
                   || currentFragment instanceof FragmentTowary || currentFragment instanceof FragmentPartner || currentFragment instanceof FragmentWielokody
                   || currentFragment instanceof FragmentJmDodatkowe)) {
      // wykluczone sa ekrany dodawania pozycji, szczegolnow
      // towaru, wyboru towarow
      // jezeli nie znajdujemy sie na ekranie z lista pozycji to usun
      // opcje z menu,
      // ktore sa specyficzne dla ekranu pozycji
      menu.removeItem(R.id.menu_barcode_type);
      menu.removeItem(R.id.menu_filter);
    }
    else {
      // The camera, article, article list, partner, extra code and extra unit screens show no
      // document menu at all.
      menu.clear();
    }

    if (mPresenter.getDocument().isReadOnly()) {
      // Read-only documents never offer the save action, whichever branch ran above.
      menu.removeItem(R.id.action_save);
    }

    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    // Only the position list gets a context menu. Item ids match the cases in
    // onContextItemSelected, and i tracks the next order value.
    if (v.getId() == R.id.LV_Pozycje) {
      menu.setHeaderTitle(getString(R.string.document_position) + getString(R.string.ellipsis));

      // dodajemy opcje do edycji i widoku
      // jezeli dokument nie jest komletacja/rozliczeniem inwentaryzacji
      // to pozwalamy edytowac wpis pozycji
      int groupId = 0;
      int i = 1;
      // Picking, inventory and assembly documents let a position's quantity be changed but not the
      // whole position edited.
      if (mPresenter.getDocument().mKompletacja
              || mPresenter.isInventory()
              || mPresenter.getDocument().isArticleAssembly()) {
        menu.add(groupId, 18, 1, R.string.edit_quantity);
      }
      else {
        menu.add(groupId, 16, 1, R.string.edit);

          // When the package description item takes order 2, i is moved up so the items after it
          // do not share that order.
          if (mPresenter.isPackageDescriptionSupported()) {
              menu.add(groupId, 20, 2, R.string.package_descriptions);
              i = 2;
          }
      }

      // Example: a picking document that is not read-only gives orders 18→1, 23→2, 17→3, 24→4,
      // 25→5; a plain document with package descriptions gives 16→1, 20→2, 23→3, 17→4, 24→5, 25→6.
      menu.add(groupId, 23, ++i, R.string.article_preview);
      if (!mPresenter.getDocument().isReadOnly()) {
        menu.add(groupId, 17, ++i, R.string.delete_position);
      }

        // The batch split and batch list items are added for any document, read-only included.
        menu.add(groupId, 24, ++i, R.string.positon_batch_split);
        menu.add(groupId, 25, ++i, R.string.download_batch_list);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The hardware menu key opens the menu_list_item action through the stored menu, if there is
    // one, instead of the default menu handling.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        // szukamy menu o id
        if (mMenu != null) {
          mMenu.performIdentifierAction(R.id.menu_list_item, 0);
          return true;
        }
      }
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {
    // menuInfo.position is the row index in the list that opened the menu and is used directly as
    // the index into the document's positions.
    final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
    final Fragment currentFragment = getCurrentFragment(this);
    // isBatchSplitSupported and readOnly are computed but not read by any case below.
    final boolean isBatchSplitSupported = ErpConfig.isBatchSplitSupported(getEntityType(),
         mPresenter.getDocument().mTypDok,  mPresenter.getDocument().mKompletacja);
    final boolean readOnly =  mPresenter.getDocument().isReadOnly();

    switch (menuItem.getItemId()) {
      case 1:
        // Cases 1 and 7 cast the current fragment to FragmentTowary, so they apply only while the
        // article list is on screen.
        mArticlePresenter.setArticle(((FragmentTowary) currentFragment).getArticleAtPosition(menuInfo.position), true);
        openFragment(mFragmentArticle, null);
        break;
      // Ids 3 and 5 are consumed with no action, so they still report as handled.
      case 3:
      case 5:
        break;
      case 16:
        displayPosition(menuInfo.position, true);
        break;
      case 7:
        // Case 7 checks the same picking permission and kit rule as articleSelectedToAdd before
        // adding the article as a position.
        if ( mPresenter.getDocument().mKompletacja
                && !mAuthorization.getDocumentTypeAuth( mPresenter.getDocument().mTypDok).canAddPositionsOnPicking()) {
          setCurrentDialog(
                  DialogOk.show(ActivityDokument.this, R.string.information, R.string.completion_extending_disabled, null));
          break;
        }

        // musi byc tego samego typu na danym dokumencie
        Towar article = ((FragmentTowary)currentFragment).getArticleAtPosition(menuInfo.position);
        if ( mPresenter.getDocument().isArticleAssembly()) {
          if (article.mRodzaj != 8) {
            showToast(R.string.article_is_not_a_kit);
            break;
          }
        }

        // pobieramy towar z oosy by zaladowac stan na magazynie
        final FindArticleByIdTask task = new FindArticleByIdTask(this,
            mArticleFindListenerBeforeAddingArticleToDocument,
            ((FragmentTowary) currentFragment).getArticleAtPosition(menuInfo.position).mIdTowaru,  mPresenter.getStockIdForInventoryBalance(), mCommonSettingsProvider,
            mDbSettingsProvider, mApi,
            DbHelperSingleton
                .getInstance().getReadableDatabase(),
            null, mTowarDao, mStanyDao, null);
        // The article is reloaded by id so stock for the document's stock id is known before the
        // shared listener builds the position.
        task.executeOnExecutor(getTaskExecutor());
        break;
      case 17:
        // zapytaj o usuniecie pozycji
        new DialogYesNo(this, (dialog, which) -> {
          // Only a positive answer removes the position; highlights are cleared first and -1
          // refreshes the list without selecting a row.
          if (which == DialogInterface.BUTTON_POSITIVE) {
            // zmien na normalna ikone
            mPresenter.getDocument().clearPositionHighlight();
            mPresenter.getDocument().GetPozycje().remove(menuInfo.position);
            mPositionListPresenter.getView().refreshListView(-1);
            notifyDocumentModification();
          }
        }).Show(
            getString(R.string.position_removal),
            getString(R.string.ask_remove_position),
            getString(R.string.yes),
            getString(R.string.no)
        );
        break;
      case 20:
        // Package descriptions start from the position's scanned quantity, name and scan unit once
        // the picking-without-scanning check passes.
        final PozycjaDokumentu position = (PozycjaDokumentu) mPresenter.getDocument().GetPozycje().get(menuInfo.position);

        // sprawdzamy czy mozna zbierac bez skanowania
        if ( mPresenter.getDocument().mKompletacja && !(position.getIloscSkan().doubleValue() >= PozycjaDokumentu.getMinErpValue())
              && !mAuthorization
                  .getDocumentTypeAuth( mPresenter.getDocument().mTypDok)
                  .canPickWithoutScanning() && !position.isLocallyCreatedPosition()
                && mPositionListPresenter.hasArticleCodes(position.mIdTowaru)) {
          // Blocked only when all of these hold: picking document, scanned quantity below the ERP
          // minimum, no permission to pick without scanning, position not created on the device,
          // article has codes. An article with no codes can always be typed in.
          showToast(R.string.permission_denied_pick_without_scanning);
        }
        else {
          mPositionListPresenter.getView().displayDialogPackageDescription(menuInfo.position,
                  (FragmentPozycje) getCurrentFragment(this),
                  position.getIloscSkan().doubleValue(), position.mNazwa, position.mJmSkan);
        }
        break;
      case 18: {
        // Same check as package descriptions, but it guards typing a quantity by hand into a
        // picking position.
        final PozycjaDokumentu quantityPosition = (PozycjaDokumentu) mPresenter.getDocument().GetPozycje().get(menuInfo.position);

        // sprawdzamy czy mozna zbierac bez skanowania
        if (mPresenter.getDocument().mKompletacja && !(quantityPosition.getIloscSkan().doubleValue() >= PozycjaDokumentu.getMinErpValue())
              && !mAuthorization
                  .getDocumentTypeAuth(mPresenter.getDocument().mTypDok)
                  .canPickWithoutScanning() && !quantityPosition.isLocallyCreatedPosition()
                && mPositionListPresenter.hasArticleCodes(quantityPosition.mIdTowaru)) {
          showToast(R.string.permission_denied_pick_without_scanning);
        }
        else {
          // Arguments (position, false, false, true): the dialog starts from the scanned quantity
          // and scrolls to the position.
          displayDialogQuantity(menuInfo.position, false, false, true, null);
        }
        break;
      }
      case 23: {
        // podglad towaru z pozycji
        final PozycjaDokumentu previewPosition = (PozycjaDokumentu) mPresenter.getDocument().GetPozycje().get(menuInfo.position);
        // The preview opens the article screen in edit mode when the article is found, and does
        // nothing otherwise.
        new FindArticleByIdTask(this, (towar, barcodeInfo, extraCode, listOfBatches) -> {
          if (towar != null) {
            mArticlePresenter.setArticle(towar, true);
            openFragment(mFragmentArticle, null);
          }
        }, previewPosition.mIdTowaru, mPresenter.getStockIdForInventoryBalance(),
            mCommonSettingsProvider, mDbSettingsProvider, mApi,
            DbHelperSingleton.getInstance().getReadableDatabase(),
            null, mTowarDao, mStanyDao, null)
            .executeOnExecutor(getTaskExecutor());
        break;
      }
      case 24:
        // The position is selected in the position presenter before viewing its batch split, since
        // viewBatchSplit works on that selection.
        mPresenter.setCurrentPosition(menuInfo.position);
        final PozycjaDokumentu pozycja = mPresenter.getCurrentPosition();
        mPositionPresenter.setSelection(getCurrentDocument(), pozycja, null,
            mPresenter.getCurrentPositionIndex(), true, false);
        mPositionPresenter.viewBatchSplit();
        break;
      case 25:
        mPresenter.setCurrentPosition(menuInfo.position);
        // Batch lists are downloaded for the document's own warehouse mMag.
        downloadBatchSplit(mPresenter.getDocument().mMag);
        break;
      default:
        return false;
    }

    return true;
  }

  private void displayDialogQuantity(int index, boolean useDefaultQuantity, final boolean useTargetQuantity,
                                     final boolean scrollToPosition, List<PozycjaPartia> listOfBatches) {
    // usuwamy zaznaczenie z pozycji, jesli jakies bylo
    mPresenter.getDocument().clearPositionHighlight();

    // The target position becomes current and highlighted, so the list can mark it while the
    // dialog is open.
    mPresenter.setCurrentPosition(index);
    final PozycjaDokumentu position = mPresenter.getCurrentPosition();
    position.mHighlighted = true;

    double quantity;
    // The starting quantity is the stored default when requested; otherwise the target on picking
    // documents when asked for; otherwise the current scanned quantity.
    if (useDefaultQuantity) {
      quantity = mDbSettingsProvider.getDefaultQuantity();
    }
    else if (useTargetQuantity && mPresenter.getDocument().mKompletacja) {
      // Example: a picking position with target 10 and scanned 4 shows 10 when useTargetQuantity
      // is true and 4 otherwise.
      quantity = position.getTargetQtyInScanUom().doubleValue();
    }
    else {
      quantity = position.getIloscSkan().doubleValue();
    }

    // wyswietlamy okno do wpisania ilosci
    mPositionListPresenter.getView().displayDialogQuantity(mPresenter.getCurrentPositionIndex(),
            (FragmentPozycje) getCurrentFragment(this),
            quantity,
            useDefaultQuantity,
            position.mNazwa,
            position.getUom(),
            position.mIloscSgt.doubleValue(),
            position.mJm,
            true, listOfBatches);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // For request code 7, a granted permission makes a visible pictures fragment retry taking a
      // picture; other request codes are only handled by the base class.
      case 7: {
        if (isPermissionGranted(grantResults)) {
          // permission was granted, do the camera-related operation
          Fragment fragment = getCurrentFragment(this);
          if (fragment instanceof FragmentArticlePictures) {
            ((FragmentArticlePictures)fragment).checkPermissionsAndDispatchTakePictureIntent(false);
          }
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == R.id.barcode_type_ean) {
      // Each debounced item does its action only when Debounce.debounce() returns true, but still
      // reports the event as handled.
      if (Debounce.debounce()) {
        item.setChecked(true);
        mBarcodeTypeSn = false;
      }
      return true;
    }
    else if (item.getItemId() == R.id.barcode_type_sn) {
      if (Debounce.debounce()) {
        // Serial-number mode needs pref_enable_serial_numbers; without it the SN item stays
        // unchecked and a toast explains why.
        if (mDbSettingsProvider.getBoolean("pref_enable_serial_numbers", false)) {
          item.setChecked(true);
          mBarcodeTypeSn = true;
        }
        else {
          showToast(R.string.serial_numbers_not_enabled);
        }
      }
      return true;
    }
    else if (item.getItemId() == R.id.action_read_inventory_balance) {
      if (Debounce.debounce()) {
        // False is passed so that a missing permission shows a toast when the user asked for the
        // balance from the menu.
        readInventoryBalance(false);
      }
      return true;
    }
    else if (item.getItemId() == R.id.action_barcode_input) {
      if (Debounce.debounce()) {
        displayBarcodeDialog();
      }
      return true;
    }
    else if (item.getItemId() == R.id.menu_fast_scan) {
      // The checkable items flip their own state and store the new value under the preference with
      // the same key the menu reads.
      boolean checked = !item.isChecked();
      item.setChecked(checked);
      mDbSettingsProvider.setBoolean("pref_fast_scan", checked);
      return true;
    }
    else if (item.getItemId() == R.id.menu_code_repeating_lock) {
      boolean checked = !item.isChecked();
      item.setChecked(checked);
      mDbSettingsProvider.setBoolean("pref_code_repeating_lock", checked);
      return true;
    }
    else if (item.getItemId() == R.id.menu_merge_articles) {
      boolean checked = !item.isChecked();
      item.setChecked(checked);
      mDbSettingsProvider.setBoolean("pref_merge_articles", checked);
      return true;
    }
    else if (item.getItemId() == R.id.menu_hide_completed_positions) {
      boolean checked = !item.isChecked();
      item.setChecked(checked);
      mDbSettingsProvider.setBoolean("pref_hide_completed_positions", checked);
      // Hiding completed positions changes which rows show, so the list is refreshed with no row
      // selected.
      refreshPozycjeListView(-1);
      return true;
    }
    else if (item.getItemId() == R.id.menu_default_quantity) {
      if (Debounce.debounce()) {
        displayDialogToChangeDefaultQuantity();
      }
      return true;
    }
    else if (item.getItemId() == R.id.action_display_pictures) {
      if (Debounce.debounce()) {
        // Pictures are shown for the article currently held by the article presenter; with none,
        // the item does nothing.
        Towar article = mArticlePresenter.getArticle();
        if (article != null) {
          mPicturesPresenter.getAndDisplayPictures(article);
        }
      }
      return true;
    }
    else {
      return super.onOptionsItemSelected(item);
    }
  }


  private void readInventoryBalance(boolean silent) {
    // The balance is read only with the availability permission for this document type; a progress
    // dialog is shown while the presenter reads it.
    if (mAuthorization.getDocumentTypeAuth(mPresenter.getDocument().mTypDok).canViewAvailability()) {
      showProgressDialog(getString(R.string.inventory_balance_reading),
          getString(R.string.please_wait));
      mPresenter.readInventoryBalance();
    }
    else if (!silent){
      // The permission toast is skipped in silent mode, so automatic reads on reconnect never show
      // it.
      showToast(getString(R.string.permission_denied_view_availability));
    }
  }

  @Override
  public void onOnlineStateChanged(ConnectionStatus status) {
    super.onOnlineStateChanged(status);

    // load inventory balance every time we got network connection
    if (status == ConnectionStatus.CONNECTED) {
      // Each switch to CONNECTED reads the balance again silently.
      readInventoryBalance(true);
    }
  }

  private void displayDialogToChangeDefaultQuantity() {
    new DialogQuantity(this, (quantity, uom, includeSubPositions, listOfBatches) -> {
      // The default quantity is stored as its string value under pref_default_quantity;
      // getDefaultQuantity reads it for later quantity dialogs.
      mDbSettingsProvider.setString("pref_default_quantity", String.valueOf(quantity));
      Toast.makeText(this, "Zapamiętano", Toast.LENGTH_SHORT).show();
    }).Show(getString(R.string.default_quantity), mDbSettingsProvider.getDefaultQuantity(),
            new InputFilter[] { new DecimalDigitsInputFilter(6, getResources().getInteger(R.integer.length_quantity_fractional))}, false,
            null, null, false, 0.0, null, null);
  }

  @Override
  public void displayBarcodeDialog() {
    setCurrentDialog(new DialogBarcodeInput(this, this).Show());
  }

  @Override
  public void displayPartnerForm() {
    final Kontrahent kontrahent = new Kontrahent();
    // A new partner's type comes from the document type, so the form starts with the partner type
    // that document expects.
    kontrahent.mTyp =
        ErpConfig.getPartnerTypeByDocumentType(getEntityType(), mPresenter.getDocument().mTypDok);
    mPartnerPresenter.setPartner(kontrahent);

    openFragment(mFragmentPartner, null);
  }

  @Override
  public void onReceiveBarcode(String barcode) {
    // Incoming scans are handled as follows: dialogs get them first, then read-only documents
    // refuse them, and only the position list turns them into positions.
    resumeCurrentDialog();

    // zamknij okno aparatu
    if ((getCurrentFragment(this) instanceof FragmentCameraPreview)) {
      // A scan from the camera screen closes it before the code is handled.
      goBackToPreviousFragment();
    }
    // usun wczesniejsza selekcje pozycji
    mPresenter.getDocument().clearPositionHighlight();

    BarcodeInfo decodedBarcode = new BarcodeInfo(barcode, mCommonSettingsProvider,
        mQtyCodeConfig);

    // While a dialog is showing, the base class delivers the code to it and the document is not
    // touched.
    if (isShowingDialog()) {
      super.onReceiveBarcode(barcode);
    }
    else {
      // sprawdzenie czy dokument jest aktualnie edytowalny
      if (mPresenter.getDocument().isReadOnly() == true) {
        // Read-only documents reject scans with a toast and no lookup.
        Toast.makeText(this, R.string.document_is_read_only, Toast.LENGTH_SHORT).show();
        return;
      }

      // On any screen other than the position list, the scan goes to the base class handling.
      if (!(getCurrentFragment(this) instanceof FragmentPozycje)) {
        super.onReceiveBarcode(barcode);
        return;
      }

      Utilities.hideKeyboard(this);

      // usuwamy zaznaczenie
      mPresenter.getDocument().clearPositionHighlight();

      final Uom jednostka = new Uom();

      // sprawdzenie czy kod jest juz na liscie pozycji
      int result = processEanIfAlreadyExistsOnList(decodedBarcode, jednostka);
      // Return code 1 means an existing position took the scan; 4 and 6 are shown as messages; any
      // other code, including 2 in serial-number mode, falls through to an article lookup.
      if (result == 1) {
        notifyDocumentModification();
      }
      else if (result == 4
                   || result == 6) {
        mPresenter.showMessageByReturnCode(result);
      }
      else {
        // jezeli nie znajdujemy towaru o danym ean dodajemy towar
        processEanIfDoesntExistOnList(decodedBarcode);
      }
    }
  }

  private void processEanIfDoesntExistOnList(BarcodeInfo barcode) {
    // Whether the ERP can list batches for this document type and picking state decides whether
    // the lookup may end in the batch selection dialog.
    final boolean batchListSupported = ErpConfig.isDownloadingBatchListSupported(getEntityType(), mPresenter.getDocument().mTypDok,
        mPresenter.getDocument().mKompletacja);

    final SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();

    if (mPresenter.getDocument().mKompletacja) {
      // Picking documents always look codes up as articles, even in serial-number mode, and send
      // results to the EAN-found listener or the batch selection listener.
      new FindArticleByBarcodeTask(barcode, mDbSettingsProvider.getArticleLookupFields(),
          true, mPresenter.getStockIdForInventoryBalance(), this, mPresenter.getEanFoundListener(),
          this, mApi, db, mTowarDao,
          mBatchListFindForSelectionListener, batchListSupported)
          .executeOnExecutor(getTaskExecutor());
    }
    else {
      // wyszukiwanie po numerze seryjnym
      if (mBarcodeTypeSn && !mPresenter.getDocument().isArticleAssembly()) {
        // Serial-number lookup searches the document's warehouse; a found article becomes a new
        // position carrying the scanned serial number and a price for this document type.
        new FindSnTask(barcode, mPresenter.getDocument().mMag, this,
            (article, foundBarcode, extraCode, listOfBatches) -> {
              if (article != null) {
                // sprawdzamy czy w danym dokumencie wystepuje juz podany numer
                // seryjny
                if (!mPresenter.getDocument().snExists(barcode.getBarcode())) {
                  // A serial number already on the document is rejected with a toast, so each
                  // serial number appears at most once.
                  final int documentType = mPresenter.getDocument().mTypDok;
                  final boolean isPurchaseDocument = ErpConfig.isPurchaseDocument(getEntityType(), documentType);
                  final boolean isSalesDocument = ErpConfig.isSalesDocument(getEntityType(), documentType);
                  mPresenter.addPositionAndEnterForm(new PozycjaDokumentu(article,
                      mPresenter.getDocument().mTypDok, barcode.getBarcode(),
                      isPurchaseDocument, isSalesDocument,
                      mDbSettingsProvider.getPriceForDocument(documentType, article.mCeny, mTpDao, mDocTypeDao).doubleValue()), article);
                }
                else {
                  showToast(R.string.sn_already_exists_in_document);
                }
              }
              else {
                showToast(R.string.article_not_found);
              }
            },
            mApi, db)
            .executeOnExecutor(getTaskExecutor());
      }
      else {

        // sprawdz czy istnieje towar w bazie danych, jezeli nie to jest to
        // obcy kod i nalezy
        // zapytac uzytkownika czy utworzyc artykul czy podpiac istniejacy
        // ean
        new FindArticleByBarcodeTask(barcode,
                mDbSettingsProvider.getArticleLookupFields(), true,
            mPresenter.getStockIdForInventoryBalance(), this, mPresenter.getEanFoundListener(), this, mApi, db, mTowarDao,
            mBatchListFindForSelectionListener, batchListSupported)
            .executeOnExecutor(getTaskExecutor());
      }
    }
  }

  private int processEanIfAlreadyExistsOnList(BarcodeInfo barcode, final Uom unit) {
    int result;
    // Serial-number mode on a non-picking document returns 2 without searching, because each
    // serial number needs its own position rather than a higher quantity.
    if (mBarcodeTypeSn && !mPresenter.getDocument().mKompletacja) {
      result = 2;
    }
    else {
      // Otherwise the presenter tries to match the code to an existing position and may call the
      // shared listener when the article must be loaded first.
      result = mPresenter.processEanIfAlreadyExists(barcode, unit, mArticleFindListenerBeforeAddingArticleToDocument);
    }

    return result;
  }

  @Override
  public void notifyDocumentModification() {
    // Turns added or modified flags into highlights. On picking documents it then runs the
    // completion check, then recomputes visible numbers and scrolls the list.
    final List<PozycjaDokumentu> positions = mPresenter.getDocument().GetPozycje();
    int i = 0;
    int highlightedPosition = -1;
    PozycjaDokumentu modifiedPosition = null;
    for (PozycjaDokumentu position: positions) {
      // Each flagged position is highlighted and its flags cleared, so a second call does not
      // highlight it again. Example: flags on rows 0 and 2 highlight both, and highlightedPosition
      // and modifiedPosition end at row 2.
      if (position.mFlagPositionAdded || position.mFlagPositionModified) {
        // podswietl komorke
        position.mHighlighted = true;
        position.mFlagPositionModified = false;
        position.mFlagPositionAdded = false;

        // zapisz numer pozycji
        highlightedPosition = i;
        // With several flagged positions only the last one decides the error sound and the row the
        // list scrolls to.
        modifiedPosition = position;
      }
      i++;
    }

    // jest zakonczenie wydania
    if (mPresenter.getDocument().mKompletacja && !mPresenter.isInventory()) {
      // With no flagged position, or one within its target, a finished picking shows the
      // completion dialog and the success sound; an over-picked position only plays the error
      // sound.
      if (modifiedPosition == null) {
        final boolean pickingFinished = getDocument().isPickingFinished();
        if (pickingFinished) {
          // wyswietl info
          setCurrentDialog(DialogOk.show(this, R.string.picking_finished, R.string.picking_finished_description, null));
          // dzwiek
          playSuccess();
        }
      }
      else if (modifiedPosition.isPickingQtyExceeded()) {
        playError();
      }
      else {
        final boolean pickingFinished = getDocument().isPickingFinished();
        if (pickingFinished) {
          // wyswietl info
          setCurrentDialog(DialogOk.show(this, R.string.picking_finished, R.string.picking_finished_description, null));
          // dzwiek
          playSuccess();
        }
      }
    }

    // update visible positions
    getDocument().computeVisiblePositionNumbers(mDbSettingsProvider.getBoolean("pref_hide_completed_positions", false));

    // The list is refreshed only when some position was flagged.
    if (highlightedPosition > -1) {
      refreshPozycjeListView(highlightedPosition);
    }
  }

  private void downloadBatchSplit(int mag) {
    // The position presenter needs the current position selected before it can download that
    // article's batch split.
    PozycjaDokumentu pozycja = mPresenter.getCurrentPosition();
    mPositionPresenter.setSelection(getCurrentDocument(), pozycja, null,
        mPresenter.getCurrentPositionIndex(), true, false);

    mPositionPresenter.downloadBatchSplit(mag, pozycja.mIdTowaru);
  }

  /**
   * Shared handler for an article found before it is added; it is assigned at field
   * initialization, so it is already set when onCreate passes it to DocumentPresenter.
   */
  private final ArticleFindListener mArticleFindListenerBeforeAddingArticleToDocument = (towar, barcodeInfo, extraCode, listOfBatches) -> {
    if (towar != null) {
      // sprawdz czy dokument jest zlozeniem
      if (!mPresenter.getDocument().isArticleAssembly()) {
        // Price comes from the settings for this document type and the article's prices, and
        // purchase and sales flags from the ERP rules.
        final int typDok = mPresenter.getDocument().mTypDok;
        final PozycjaDokumentu pozycjaDokumentu = new PozycjaDokumentu(towar,
            typDok,
            ErpConfig.isPurchaseDocument(getEntityType(), typDok),
            ErpConfig.isSalesDocument(getEntityType(), typDok),
            mDbSettingsProvider.getPriceForDocument(typDok, towar.mCeny, mTpDao, mDocTypeDao).doubleValue());
        // The scanned quantity comes from the presenter, which can take it from the barcode; the
        // second argument is the unit factor 1.0.
        pozycjaDokumentu.setIloscSkan(mPresenter.getQuantityToAdd(barcodeInfo), 1.0);
        // Batches chosen in the batch dialog, or null from other lookups, are set on the position
        // using all of the article's units.
        pozycjaDokumentu.setBatchList(listOfBatches, towar.getAllUom());

        // teraz trzeba wywolac dodanie pozycji - jezeli wystapi jakis blog to
        // listener nie zostanie wywolany
        final int returnCode = mPresenter.addPositionAndEnterForm(pozycjaDokumentu, towar);
        // A failed add stops here and its return code becomes a message; the position form opens
        // only when the add succeeds.
        mPresenter.showMessageByReturnCode(returnCode);
      }
      else {
        // On an assembly document only an article with mRodzaj 8 is added, through the quick
        // quantity dialog; anything else gets the not-a-kit toast.
        if (towar.mRodzaj == 8) {
          // tworzenie blyskawiczne nowej pozycji dla zlozenia
          showSimpleNewPositionDialog(towar);
        }
        else {
          showToast(R.string.article_is_not_a_kit);
        }
      }
    }
    else {
      setCurrentDialog(DialogOk
          .show(this, R.string.error, R.string.article_not_found_for_document_position, null));
    }
  };

  private void showSimpleNewPositionDialog(final Towar towar) {
    // Adds a position for the article picked in the quick dialog, bypassing the full position
    // form.
    final SimpleNewPositionDialog dialog = new SimpleNewPositionDialog(this,
        (selectedArticle, quantity) -> {
          // Existing highlights are cleared so that only the new position is highlighted after the
          // modification pass.
          mPresenter.getDocument().clearPositionHighlight();
          final PozycjaDokumentu pozycjaDokumentu = new PozycjaDokumentu(selectedArticle,
              mPresenter.getDocument().mTypDok,
              ErpConfig.isPurchaseDocument(getEntityType(), mPresenter.getDocument().mTypDok),
              ErpConfig.isSalesDocument(getEntityType(), mPresenter.getDocument().mTypDok),
              mDbSettingsProvider.getPriceForDocument( mPresenter.getDocument().mTypDok, towar.mCeny, mTpDao, mDocTypeDao).doubleValue());
          // The typed quantity is stored as the scanned quantity with unit factor 1.0; the price
          // above is taken from the article passed into this method.
          pozycjaDokumentu.setIloscSkan(quantity, 1.0d);
          // The added flag makes notifyDocumentModification highlight the new row and scroll to
          // it; it becomes current at the last index.
          pozycjaDokumentu.mFlagPositionAdded = true;
          mPresenter.getDocument().GetPozycje().add(pozycjaDokumentu);
          mPresenter.setCurrentPosition(mPresenter.getDocument().GetPozycje().size() - 1);
          notifyDocumentModification();
          showMessage(R.string.article_added_to_document);
        });
    // The quick dialog starts at 0 and limits input with the integral and fractional digit lengths
    // from resources.
    dialog.Show(towar, 0.0d, new InputFilter[] {new DecimalDigitsInputFilter(getResources().getInteger(R.integer.length_quantity_integral),
        getResources().getInteger(R.integer.length_quantity_fractional))});
  }

  /**
   * Shows the found batches for multiple selection; the chosen batches and article id start an id
   * lookup against the document's warehouse, whose result goes to the EAN-found listener with the
   * original barcode.
   */
  private final BatchListFindListener mBatchListFindForSelectionListener = (listOfBatches, barcodeInfo) -> {
    // wyswietl dialog z wyborem partii
    setCurrentDialog(new DialogPositionBatchSplit().show(
            listOfBatches,
            this,
            getLayoutInflater(),
            null,
            DialogPositionBatchSplit.DialogBatchSplitMode.SELECT_MULTIPLE,
            null,
            null,
            (selectedBatches, articleId) -> new FindArticleByIdTask(this,
                mPresenter.getEanFoundListener(),
                articleId,
                mPresenter.getDocument().mMag,
                mCommonSettingsProvider,
                mDbSettingsProvider,
                mApi,
                DbHelperSingleton.getInstance().getReadableDatabase(),
                barcodeInfo,
                mTowarDao,
                mStanyDao,
                selectedBatches).executeOnExecutor(getTaskExecutor())
    ));
  };

  /**
   * Local article ids are replaced by the ids the server assigned, so later lookups by id find the
   * saved articles.
   */
  @Override
  public void onArticlesModifiedByServer(List<StatusTowaru> articleStatuses) {
    /// aktualizuj identyfikatory towarow
    mPresenter.updateArticleIds(articleStatuses);
  }

  @Override
  public void onPartnersModifiedByServer(List<StatusKontrahenta> partnerStatuses) {
    // aktualizuj identyfikatory kontrahentow
    mPresenter.updatePartnerId(partnerStatuses);
  }

  /**
   * The new position is the presenter's current one; the last true flags the selection as a new
   * position before its form opens.
   */
  @Override
  public void openNewPositionForm(Towar checkedArticle) {
    // select article
    mPositionPresenter.setSelection(mPresenter.getDocument(), mPresenter.getCurrentPosition(),
        checkedArticle, mPresenter.getCurrentPositionIndex(), false, true);

    // display new position form
    openFragment(mFragmentPozycja, null);
  }

  @Override
  public void showDocumentsSentStatuses(List<? extends AbsDocument> documents) {
    // The result dialog builds one DocumentStatusViewHolder per call of the supplier; a positive
    // answer closes the activity.
    new DialogDocumentSendResult().show(this, documents, (dialog, which) -> {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        finish();
      }
    }, () -> new DocumentStatusViewHolder(getEntityType()));
  }

  @Override
  public void askUserToSendDocumentWhenStockExceeded(
      DocumentVerificationResult verificationResult, Delegates.Consumer<Boolean> consumer) {
    // show alert box to display positions that causes that document cant be sen over XMag server
    DialogStockLevelExceededV2.show(this, verificationResult.mPositions, (dialog, which) -> {
      // The consumer gets true only for the positive button; any other button counts as declining
      // to send.
      consumer.accept(which == DialogInterface.BUTTON_POSITIVE);
    });
  }

  @Override
  public void onPartnerChangesApplied(Kontrahent partner, boolean isPartnerEdited) {
    // The same callback handles edits and creations; the flag only changes the toast, and the
    // partner is set on the document either way.
    showToast(isPartnerEdited ?
        R.string.changes_applied : R.string.partner_created);
    mPresenter.setPartner(partner);
    goBackToPreviousFragment();
  }

  @Override
  public void setErrorOnField(String field, String error) {
    Fragment fragment = getCurrentFragment(this);
    // Field errors are only shown while the partner form is visible; otherwise they are dropped.
    if (fragment instanceof FragmentPartner) {
      mFragmentPartner.setFieldError(field, error);
    }
  }
}
