/*
 * Hosts a barcode-driven article screen: a search fragment is opened first, and article list,
 * article detail, extra codes, extra units and pictures fragments are stacked on top of it on
 * demand. getFragments builds every fragment together with its presenter and shares one writable
 * database, one entity record and one article-parameters object between them. The article and list
 * presenters are anonymous subclasses whose callbacks route navigation back into this activity.
 * Scanned barcodes are dispatched according to whichever fragment is on top. Pressing back on the
 * pictures screen offers to upload new pictures first.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.FindAllArticlesTask;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByIdTask;
import pl.com.ixvovo.xmag_common.presenter.ArticleContract;
import pl.com.ixvovo.xmag_common.presenter.ArticleListContract;
import pl.com.ixvovo.xmag_common.presenter.ArticleListPresenter;
import pl.com.ixvovo.xmag_common.presenter.ArticlePicturesContract;
import pl.com.ixvovo.xmag_common.presenter.ArticlePicturesPresenter;
import pl.com.ixvovo.xmag_common.presenter.ArticlePresenter;
import pl.com.ixvovo.xmag_common.presenter.WyszukiwarkaContract;
import pl.com.ixvovo.xmag_common.presenter.WyszukiwarkaPresenter;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentArticlePictures;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentCameraPreview;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentJmDodatkowe;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowar;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowary;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWielokody;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWyszukiwarka;

public class ActivityCenowka extends BaseActivity implements BarcodeScannerListener, WyszukiwarkaContract.MainView {
    private WyszukiwarkaPresenter mWyszukiwarkaPresenter;
    private FragmentWyszukiwarka mFragmentWyszukiwarka;
    private FragmentTowary mFragmentArticles;
    private FragmentTowar mFragmentArticle;
    private ArticleListContract.Presenter mArticleListPresenter;
    private ArticleContract.Presenter mArticlePresenter;

    private TowarDao mTowarDao;
    private StanyDao mStanyDao;
    private FragmentArticlePictures mFragmentArticlePictures;
    private ArticlePicturesContract.Presenter mPicturesPresenter;

    private FragmentWielokody mFragmentExtraCodes;
    private FragmentJmDodatkowe mFragmentExtraUnits;

    /**
     * Taken from SocketSingleton in onCreate before getFragments runs, because every presenter
     * receives this reference when it is constructed.
     */
    private BaseServerApi mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have decided to finish the activity; returning here skips
        // the layout and all presenter setup.
        if (isFinishing()) return;

        setContentView(R.layout.activity_with_fragments);
        Intent intent = getIntent();

        this.mApi = SocketSingleton.getConnection();

        mTowarDao = new TowarDao();
        mStanyDao = new StanyDao();

        getFragments();
        // Fragments and presenters must exist before the search fragment is opened as the base of
        // the back stack.
        openFirstFragment(mFragmentWyszukiwarka, savedInstanceState, intent);
    }

    /**
     * Builds all fragments and presenters in one pass, reading the entity data and article
     * parameters once and handing the same instances to each presenter that needs them.
     */
    private void getFragments() {
        mFragmentWyszukiwarka = new FragmentWyszukiwarka();
        SQLiteOpenHelper dbSingleton = DbHelperSingleton.getInstance();
        SQLiteDatabase database = dbSingleton.getWritableDatabase();

        Podmiot podmiot = new ParametersDao().getEntityData(dbSingleton);
        TowaryParametryDao towaryParametryDao = new TowaryParametryDao(database, mDbSettingsProvider);
        TowaryParametry towaryParametry = towaryParametryDao.get();
        mWyszukiwarkaPresenter = new WyszukiwarkaPresenter(this, mFragmentWyszukiwarka, this, podmiot,
                mDbSettingsProvider, mCommonSettingsProvider, mApi, database, towaryParametry, this, this, getTaskExecutor(), mTowarDao);

        mFragmentArticle = new FragmentTowar();
        mArticlePresenter = new ArticlePresenter(this, mFragmentArticle, podmiot,
                mCommonSettingsProvider, mDbSettingsProvider, mApi, towaryParametry, database, this,
                getTaskExecutor(), mAuthorization) {
            @Override
            public void onNewArticleCreated(Towar newArticle) {
                // Both the create and the modify callbacks end in goBackToMainScreen, which clears
                // the presenter's article before returning to the search fragment.
                ActivityCenowka.this.showToast(R.string.article_created);
                ActivityCenowka.this.goBackToMainScreen();
            }

            @Override
            public void onExistingArticleModified(Towar editedArticle) {
                ActivityCenowka.this.showToast(R.string.changes_applied);
                ActivityCenowka.this.goBackToMainScreen();
            }

            @Override
            public void displayExtraCodes() {
                // A toast replaces the screen only for an article with a positive id that is
                // read-only and has no extra codes. For example, id 12, read-only and an empty
                // list gives a toast, while id 0 or an editable article opens the fragment so
                // codes can be added.
                if (getArticle().mIdTowaru > 0 && !isEditable() && getArticle().mKodyDodatkowe.isEmpty()) {
                    ActivityCenowka.this.showToast(R.string.no_extra_codes);
                } else {
                    ActivityCenowka.this.openFragment(mFragmentExtraCodes, null);
                }
            }

            @Override
            public void displayExtraUnits() {
                // Same rule as for extra codes, applied to the extra units list.
                if (getArticle().mIdTowaru > 0 && !isEditable() && getArticle().mJednostkiDodatkowe.isEmpty()) {
                    ActivityCenowka.this.showToast(R.string.no_extra_units);
                } else {
                    ActivityCenowka.this.openFragment(mFragmentExtraUnits, null);
                }
            }

            @Override
            public void onArticleDeleted() {
                ActivityCenowka.this.showToast(R.string.article_has_been_deleted);
                // Unlike goBackToMainScreen, this returns to the first fragment without clearing
                // the presenter's article.
                ActivityCenowka.this.goBackToFirstFragment();
            }

            @Override
            public void setCurrentDialog(AlertDialog currentDialog) {
                ActivityCenowka.this.setCurrentDialog(currentDialog);
            }
        };

        // This is assigned after the article presenter is built. That still works because
        // displayExtraCodes reads the field only when it is called, by which time every fragment
        // exists.
        mFragmentExtraCodes = new FragmentWielokody();
        mFragmentExtraCodes.setPresenter(mArticlePresenter);

        mArticleListPresenter = new ArticleListPresenter(mDbSettingsProvider, database,
                mTpDao, getTaskExecutor(), mAuthorization) {
            // The list row holds only partial article data, so the full article, its stock, extra
            // codes and extra units are loaded by id on the task executor. The article fragment is
            // opened only from the task callback, once the presenter holds that data.
            @Override
            public void articleSelected(final Towar towar) {
                //Najpierw dociągnij towar, potem otwórz fragment!
                SQLiteDatabase readableDatabase = DbHelperSingleton.getInstance().getReadableDatabase();

                int idArticle = towar.mIdTowaru;
                new FindArticleByIdTask(ActivityCenowka.this, (article, stan, wielokody, jednostkiDodatkowe) -> {
                    if (article != null) {
                        // An article is editable if the user may edit articles at all, or if it
                        // was created locally and the user may create articles. For example, a
                        // local article with create rights but no edit rights is still editable.
                        boolean isEditable = ActivityCenowka.this.mAuthorization.canEditArticles()
                                || (towar.isArticleCreatedLocally() && ActivityCenowka.this.mAuthorization.canCreateArticles());
                        ActivityCenowka.this.mArticlePresenter.setArticle(article, isEditable);
                        ActivityCenowka.this.openFragment(ActivityCenowka.this.mFragmentArticle, null);
                    } else {
                        // A null result means the id was not found, so the user gets an OK dialog
                        // and the screen does not change.
                        DialogOk.show(ActivityCenowka.this, R.string.article, R.string.article_not_found, null);
                    }
                }, idArticle, getStockIdForInventoryBalance(), ActivityCenowka.this.mCommonSettingsProvider,
                        ActivityCenowka.this.mQtyCodeConfig, ActivityCenowka.this.mApi, readableDatabase, null,
                        ActivityCenowka.this.mTowarDao, ActivityCenowka.this.mStanyDao, null)
                        .executeOnExecutor(getTaskExecutor());

            }

            @Override
            public void articleSelectedToAdd(Towar towar) {
                throw new RuntimeException("Not implemented!");
            }

            @Override
            public int getStockIdForInventoryBalance() {
                // Delegates to the activity, which reads the current user's mMagazynSgt on each
                // call.
                return ActivityCenowka.this.getStockIdForInventoryBalance();
            }

            @Override
            public boolean displayAddButton() {
                return false;
            }

            @Override
            public boolean selectingArticleToAssignEan() {
                return false;
            }
        };

        mFragmentArticles = new FragmentTowary();
        mFragmentArticles.setPresenter(mArticleListPresenter);

        mFragmentExtraUnits = new FragmentJmDodatkowe();
        mFragmentExtraUnits.setPresenter(mArticlePresenter);

        // The pictures presenter is given a callback that opens its own fragment, so the pictures
        // screen appears only when the presenter asks for it.
        mFragmentArticlePictures = FragmentArticlePictures.newInstance();
        ArticlePicturesPresenter presenter = new ArticlePicturesPresenter(mFragmentArticlePictures, this, this,
                view -> openFragment(mFragmentArticlePictures, null), mApi, mAuthorization, getTaskExecutor());
        mPicturesPresenter = presenter;
        mFragmentArticlePictures.setPresenter(presenter);
    }


    @Override
    public void onReceiveBarcode(String barcode) {
        // resumeCurrentDialog runs before the dialog check below, so a dialog that is resumed here
        // is treated as showing.
        resumeCurrentDialog();

        Fragment activeFragment = getCurrentFragment(this);
        // If the camera preview is on top, it is popped first. The current fragment is then read
        // again at the dispatch below, so it reflects what lies underneath.
        if (activeFragment instanceof FragmentCameraPreview) {
            goBackToPreviousFragment();
        }
        // Built before the branches but used only when the barcode goes to the search presenter as
        // parsed data.
        BarcodeInfo barcodeInfo = new BarcodeInfo(barcode, mCommonSettingsProvider, mQtyCodeConfig);

        // While a dialog is showing, the base class receives the barcode and none of the fragment
        // routing below runs.
        if (isShowingDialog()) {
            super.onReceiveBarcode(barcode); //Wydarzenie skanowania zostanie obsłużone w dialogu...
            return;
        }

        Fragment currentFragment = getCurrentFragment(this);
        if (currentFragment instanceof FragmentWyszukiwarka) {
            mWyszukiwarkaPresenter.onReceiveBarcode(barcode);
        } else if (currentFragment instanceof FragmentCameraPreview) {
            mWyszukiwarkaPresenter.setBarcode(barcodeInfo);
            goBackToFirstFragment();
        } else {
            super.onReceiveBarcode(barcode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_display_pictures) {
            // A tap rejected by the debounce still returns true, so the base class never handles
            // the same item.
            if (!Debounce.debounce()) {
                return true;
            }
            displayPictures();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayPictures() {
        // Takes the article from the presenter behind the visible fragment. On the search screen
        // with no article loaded, a toast asks the user to load one. On the article screen a null
        // article is ignored, and on any other fragment nothing happens.
        Fragment activeFragment = getCurrentFragment(this);
        if (activeFragment instanceof FragmentWyszukiwarka) {
            Towar article = mWyszukiwarkaPresenter.getArticle();
            if (article != null) {
                mPicturesPresenter.getAndDisplayPictures(article);
            } else {
                showToast(R.string.please_load_article);
            }
        } else if (activeFragment instanceof FragmentTowar) {
            Towar article = mArticlePresenter.getArticle();
            if (article != null) {
                mPicturesPresenter.getAndDisplayPictures(article);
            }
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The list view gets a one-item menu whose item id 1 is handled in onContextItemSelected.
        if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.article) + getString(R.string.ellipsis));
            menu.add(0, 1, 0, R.string.preview);
        } else if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.code) + getString(R.string.ellipsis));
            menu.add(0, 10, 0, R.string.edit);
            menu.add(0, 11, 1, R.string.delete);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        Fragment currentFragment = getCurrentFragment(this);

        // Item 1 assumes the article list fragment is on top and resolves the long-pressed row,
        // then follows the same path as a tap. Any other id returns false so that other handlers
        // may take it.
        if (itemId == 1) {
            FragmentTowary fragmentArticles = (FragmentTowary) currentFragment;
            Towar towar = fragmentArticles.getArticleAtPosition(info.position);
            mArticleListPresenter.articleSelected(towar);
            return true;
        }
        return false;
    }

    @Override
    public void createNewArticle(String ean) {
        // The permission is checked before the length. A barcode longer than the length_barcode
        // resource integer gets a toast, and no article is generated.
        if (!mAuthorization.canCreateArticles()) {
            showToast(R.string.permission_denied_create_article);
            return;
        }
        if (ean.length() > getResources().getInteger(R.integer.length_barcode)) {
            showToast(R.string.barcode_too_long);
            return;
        }
        Towar article = mArticlePresenter.generateSimpleArticle(ean);
        // A newly generated article is always opened as editable.
        mArticlePresenter.setArticle(article, true);
        openFragment(mFragmentArticle, null);
    }

    @Override
    public void onArticleClicked(Towar towar) {
        mArticleListPresenter.articleSelected(towar);
    }

    private void goBackToMainScreen() {
        // Clearing the article means the detail fragment no longer holds the one just saved when
        // the search screen returns.
        mArticlePresenter.setArticle(null, true);
        goBackToFirstFragment();
    }

    @Override
    public void displayArticles(ArticleCriterion criterion) {
        // The criterion is set on the list presenter first, so the list fragment works from the
        // same criterion. The task's result only decides whether to open the list or show a
        // not-found dialog.
        mArticleListPresenter.setArticleCriterion(criterion);
        new FindAllArticlesTask(this, list -> {
            if (list.isEmpty()) {
                DialogOk.show(this, R.string.article, R.string.articles_not_found, null);
            } else {
                openFragment(mFragmentArticles, null);
            }
        }, criterion, getStockIdForInventoryBalance(), DbHelperSingleton.getInstance().getReadableDatabase(), mTowarDao)
                .executeOnExecutor(getTaskExecutor());
    }

    /**
     * Looks up the current user through the server API each time, using a writable database
     * handle, and returns that user's mMagazynSgt. Both the list presenter and the article lookup
     * use this value.
     */
    public int getStockIdForInventoryBalance() {
        SQLiteDatabase writableDatabase = DbHelperSingleton.getInstance().getWritableDatabase();
        return mApi.getCurrentUser(this, writableDatabase).mMagazynSgt;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7 is routed to the picture flow; the base class has already seen every
        // result.
        if (requestCode == 7) {
            checkPermissionAndTakePhotoOfArticle(grantResults);
        }
    }

    private void checkPermissionAndTakePhotoOfArticle(int[] grantResults) {
        // The photo is dispatched only when permission was granted and the pictures fragment is
        // still on top. It is called with false.
        if (isPermissionGranted(grantResults)) {
            Fragment currentFragment = getCurrentFragment(this);
            if (currentFragment instanceof FragmentArticlePictures) {
                FragmentArticlePictures picturesFragment = (FragmentArticlePictures) currentFragment;
                picturesFragment.checkPermissionsAndDispatchTakePictureIntent(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted only when the pictures fragment is visible and its presenter reports
        // at least one new picture; otherwise normal back navigation happens.
        if (hasNewPicturesToSend()) {
            askAndUploadNewPictures();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasNewPicturesToSend() {
        return getCurrentFragment(this) instanceof FragmentArticlePictures
                && mPicturesPresenter.getNewPicturesCount() > 0;
    }

    private void askAndUploadNewPictures() {
        new DialogYesNo(this, (dialog, which) -> {
            // Yes uploads and stays on the screen without navigating back. Any other button
            // performs the base back action and discards the prompt.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                mPicturesPresenter.uploadPictures();
            } else {
                super.onBackPressed();
            }
        }).Show("", getString(R.string.question_send_new_pictures_before_exit), getString(R.string.yes), getString(R.string.no));
    }
}
