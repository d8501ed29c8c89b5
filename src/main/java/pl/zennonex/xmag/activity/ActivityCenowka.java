/*
 * Screen that opens on a search fragment and moves between article search, details, lists, extra
 * codes, extra units and pictures, all sharing one server connection, one database and one task
 * executor. getFragments builds every fragment and presenter up front in onCreate. Anonymous
 * presenter subclasses turn presenter events into fragment navigation and toasts. Scanned barcodes
 * are routed by the fragment on top: the search presenter takes them on the search or camera
 * screen, and dialogs and other screens fall back to the base activity. Leaving the pictures
 * screen with unsent pictures first asks whether to upload them.
 */
package pl.zennonex.xmag.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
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
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class ActivityCenowka extends BaseActivity implements BarcodeScannerListener, WyszukiwarkaContract.MainView {
    private BaseServerApi mApi;
    private WyszukiwarkaPresenter mWyszukiwarkaPresenter;

    private FragmentTowar mFragmentArticle;
    private FragmentArticlePictures mFragmentArticlePictures;
    private FragmentTowary mFragmentArticles;
    private FragmentJmDodatkowe mFragmentExtraUnits;
    private FragmentWielokody mFragmentExtraCodes;
    private FragmentWyszukiwarka mFragmentWyszukiwarka;

    private ArticlePicturesContract.Presenter mPicturesPresenter;

    private ArticleContract.Presenter mArticlePresenter;
    private ArticleListContract.Presenter mArticleListPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragments);

        Intent intent = getIntent();

        // mApi must be set before getFragments, which reads the login's company from it and passes
        // it into every presenter.
        mApi = SocketSingleton.getConnection();

        getFragments();
        openFirstFragment(mFragmentWyszukiwarka, savedInstanceState, intent);
    }

    private void getFragments() {
        mFragmentWyszukiwarka = new FragmentWyszukiwarka();
        EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(this));
        // The company record is looked up in the common database by the id carried in the current
        // login.
        Podmiot company = entitiesDao.get(mApi.getLogin().getPodmiot());
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Article parameters are read once here and the same object is handed to both the search
        // and the details presenter.
        TowaryParametry articleParams = new TowaryParametryDao(db, mDbSettingsProvider).get();
        mWyszukiwarkaPresenter = new WyszukiwarkaPresenter(this,
                mFragmentWyszukiwarka,
                this,
                company,
                mDbSettingsProvider,
                mCommonSettingsProvider,
                mApi,
                db,
                articleParams,
                this,
                this,
                getTaskExecutor());

        mFragmentArticle = new FragmentTowar();
        mArticlePresenter = new ArticlePresenter(this,
                mFragmentArticle,
                company,
                mCommonSettingsProvider,
                mDbSettingsProvider,
                mApi,
                articleParams,
                db,
                this,
                getTaskExecutor()) {

            @Override
            public void onNewArticleCreated(Towar article) {
                // After a save the details presenter's article is cleared and navigation returns
                // to the search fragment through goBackToMainScreen.
                showToast(R.string.article_created);
                goBackToMainScreen();
            }

            @Override
            public void onExistingArticleModified() {
                showToast(R.string.changes_applied);
                goBackToMainScreen();
            }

            @Override
            public void displayExtraCodes() {
                // Shows a toast instead of an empty screen only for a stored article opened
                // read-only with no extra codes. Example: id 15, not editable, empty list gives
                // the toast. An id of 0 or an editable article always opens the codes fragment, so
                // codes can be added.
                if (getArticle().mIdTowaru > 0 && !isEditable() && getArticle().mKodyDodatkowe.isEmpty()) {
                    showToast(R.string.no_extra_codes);
                } else {
                    openFragment(mFragmentExtraCodes, null);
                }
            }

            @Override
            public void displayExtraUnits() {
                // Same rule as for extra codes: a stored, read-only article with no extra units
                // gets a toast; any other case opens the units fragment.
                if (getArticle().mIdTowaru > 0 && !isEditable() && getArticle().mJednostkiDodatkowe.isEmpty()) {
                    showToast(R.string.no_extra_units);
                } else {
                    openFragment(mFragmentExtraUnits, null);
                }
            }

            @Override
            public void onArticleDeleted() {
                showToast(R.string.article_has_been_deleted);
                goBackToFirstFragment();
            }

            @Override
            public void setCurrentDialog(AlertDialog dialog) {
                // Forwards to the activity's own setCurrentDialog, so the dialog is tracked by the
                // activity and not by this anonymous presenter.
                ActivityCenowka.this.setCurrentDialog(dialog);
            }
        };

        mFragmentExtraCodes = new FragmentWielokody();
        mFragmentExtraCodes.setPresenter(mArticlePresenter);

        mArticleListPresenter = new ArticleListPresenter(mDbSettingsProvider, db, this, mTpDao, getTaskExecutor()) {
            @Override
            public void articleSelected(Towar article) {
                // The chosen list entry is reloaded by id together with the current user's stock
                // id, and the result is shown in the details fragment. A null result shows a
                // not-found dialog and stays on the list.
                new FindArticleByIdTask(ActivityCenowka.this,
                        (foundArticle, barcodeInfo, extraCode) -> {
                            if (foundArticle == null) {
                                DialogOk.show(ActivityCenowka.this, R.string.article, R.string.article_not_found, null);
                            } else {
                                // Editing is allowed with the edit-articles right, or for a
                                // locally created article when the user may create articles. The
                                // local-creation check reads the list entry, not the reloaded
                                // article.
                                boolean editable = mAuthorization.canEditArticles() ||
                                        (article.isArticleCreatedLocally() && mAuthorization.canCreateArticles());

                                mArticlePresenter.setArticle(foundArticle, editable);
                                openFragment(mFragmentArticle, null);
                            }
                        },
                        article.mIdTowaru,
                        getStockIdForInventoryBalance(),
                        mBarcodeConfig,
                        mQtyCodeConfig,
                        mApi,
                        DbHelper.getInstance().getReadableDatabase(),
                        null)
                        .executeOnExecutor(getTaskExecutor());
            }

            @Override
            public void articleSelectedToAdd(Towar article) {
                throw new RuntimeException("Not implemented!");
            }

            @Override
            public int getStockIdForInventoryBalance() {
                return ActivityCenowka.this.getStockIdForInventoryBalance();
            }

            @Override
            public boolean displayAddButton() {
                // This screen's article list shows no add button and, below, is never used to pick
                // an article for an EAN.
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

        mFragmentArticlePictures = FragmentArticlePictures.newInstance();
        mPicturesPresenter = new ArticlePicturesPresenter(mFragmentArticlePictures,
                this,
                this,
                v -> openFragment(mFragmentArticlePictures, null),
                mApi,
                mAuthorization,
                getTaskExecutor());
        // The cast is needed because the field is typed as the contract interface while
        // setPresenter takes the concrete presenter.
        mFragmentArticlePictures.setPresenter((ArticlePicturesPresenter) mPicturesPresenter);
    }

    @Override
    public void onReceiveBarcode(String intentName) {
        resumeCurrentDialog();
        // A camera preview on top is popped first. The fragment is then read again, so the
        // camera-preview branch below runs only if a camera preview is still on top after popping.
        if (getCurrentFragment(this) instanceof FragmentCameraPreview) {
            goBackToPreviousFragment();
        }
        // Built from the raw scan with the barcode and quantity-code settings; only the
        // camera-preview branch uses it.
        BarcodeInfo barcodeInfo = new BarcodeInfo(intentName, mBarcodeConfig, mQtyCodeConfig);
        // While a dialog is showing, the base activity handles the scan rather than the search
        // presenter.
        if (isShowingDialog()) {
            super.onReceiveBarcode(intentName);
        } else {
            Fragment currentFragment = getCurrentFragment(this);
            if (currentFragment instanceof FragmentWyszukiwarka) {
                mWyszukiwarkaPresenter.onReceiveBarcode(intentName);
            } else if (currentFragment instanceof FragmentCameraPreview) {
                mWyszukiwarkaPresenter.setBarcode(barcodeInfo);
                goBackToFirstFragment();
            } else {
                super.onReceiveBarcode(intentName);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_display_pictures) {
            // When debounce returns false the tap counts as a repeat; the item is still reported
            // as handled by returning true.
            if (Debounce.debounce()) {
                displayPictures();
            } else {
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void displayPictures() {
        // Pictures come from the article loaded in search or the one open in details. On any other
        // fragment the menu item does nothing.
        Fragment fragment = getCurrentFragment(this);
        if (fragment instanceof FragmentWyszukiwarka) {
            Towar foundArticle = mWyszukiwarkaPresenter.getArticle();
            if (foundArticle != null) {
                mPicturesPresenter.getAndDisplayPictures(foundArticle);
            } else {
                showToast(R.string.please_load_article);
            }
        } else if (fragment instanceof FragmentTowar) {
            Towar currentArticle = mArticlePresenter.getArticle();
            if (currentArticle != null) {
                mPicturesPresenter.getAndDisplayPictures(currentArticle);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the article list gets a context menu, with a single item whose id 1 is matched in
        // onContextItemSelected.
        if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.article) + getString(R.string.ellipsis));
            menu.add(Menu.NONE, 1, 0, R.string.preview);
        } else if (v.getId() == R.id.AL_listView) {
            menu.setHeaderTitle(getString(R.string.code) + getString(R.string.ellipsis));
            menu.add(Menu.NONE, 10, 0, R.string.edit);
            menu.add(Menu.NONE, 11, 1, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Fragment fragment = getCurrentFragment(this);

        if (item.getItemId() == 1) {  // podgląd, edycja
            // The cast to FragmentTowary relies on the list fragment being on top, since the menu
            // with item 1 is only built for the article list view.
            Towar article = ((FragmentTowary) fragment).getArticleAtPosition(info.position);
            // A context-menu preview takes the same reload-and-open path as tapping the article.
            mArticleListPresenter.articleSelected(article);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void createNewArticle(String barcode) {
        // The permission is checked before the length, so a user without the create right sees the
        // denial even for a too-long code. The length limit comes from an integer resource.
        if (!mAuthorization.canCreateArticles()) {
            showToast(R.string.permission_denied_create_article);
        } else if (barcode.length() > getResources().getInteger(R.integer.length_barcode)) {
            showToast(R.string.barcode_too_long);
        } else {
            //dodajTowar fragment - tworzenie prostego towaru (wybrane kilka pól)
            mArticlePresenter.setArticle(mArticlePresenter.generateSimpleArticle(barcode), true);
            openFragment(mFragmentArticle, null);
        }
    }

    @Override
    public void onArticleClicked(Towar article) {
        mArticleListPresenter.articleSelected(article);
    }

    private void goBackToMainScreen() {
        // The details presenter is left without an article before returning to the search fragment
        // at index 0.
        mArticlePresenter.setArticle(null, true);
        goBackToFirstFragment(); //otwarcie fragmentu wyszukiwarki (index 0)
    }

    @Override
    public void displayArticles(ArticleCriterion articleCriterion) {
        // The criterion is stored on the list presenter before the query runs. The list fragment
        // opens only if the query returns at least one article; an empty result shows a dialog and
        // the screen stays put.
        mArticleListPresenter.setArticleCriterion(articleCriterion);
        new FindAllArticlesTask(this,
                articles -> {
                    if (articles.isEmpty()) {
                        DialogOk.show(this, R.string.article, R.string.articles_not_found, null);
                    } else {
                        openFragment(mFragmentArticles, null);
                    }
                },
                articleCriterion,
                getStockIdForInventoryBalance(),
                DbHelper.getInstance().getReadableDatabase())
                .executeOnExecutor(getTaskExecutor());
    }

    public int getStockIdForInventoryBalance() {
        // The stock id comes from the connection's current user and is passed to the article
        // queries for inventory balances.
        return mApi.getCurrentUser(this).mMagazynSgt;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7 continues to the photo step; other codes get just the base handling.
        if (requestCode == 7) {
            checkPermissionAndTakePhotoOfArticle(grantResults);
        }
    }

    private void checkPermissionAndTakePhotoOfArticle(int[] grantResults) {
        // The photo step resumes only if the permission was granted and the pictures fragment is
        // still on top.
        boolean permissionGranted = isPermissionGranted(grantResults);
        if (permissionGranted) {
            Fragment fragment = getCurrentFragment(this);
            if (fragment instanceof FragmentArticlePictures) {
                ((FragmentArticlePictures) fragment).checkPermissionsAndDispatchTakePictureIntent(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted only on the pictures screen with at least one new picture;
        // everywhere else it behaves normally.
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
        new DialogYesNo(ActivityCenowka.this,
                (dialog, which) -> {
                    // "Yes" uploads and keeps the screen open. "No" goes back through
                    // ActivityCenowka.super, skipping this override, because calling onBackPressed
                    // here would find the pictures still pending and ask again.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mPicturesPresenter.uploadPictures();
                    } else {
                        ActivityCenowka.super.onBackPressed();
                    }
                })
                .Show("",
                        getString(R.string.question_send_new_pictures_before_exit),
                        getString(R.string.yes),
                        getString(R.string.no));
    }
}
