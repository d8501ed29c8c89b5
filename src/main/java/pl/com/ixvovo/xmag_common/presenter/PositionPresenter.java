/*
 * Holds the editing state for one document position and mediates between the position view, the
 * local database and the server API. setSelection stores the document, the original position, its
 * index and a working copy (or the original itself); the view edits the working copy,
 * verifyPosition checks it and may hand it to a background TaskVerifyPosition, and applyChange
 * writes the result back into the document's position list at the stored index. Batch splits are
 * either shown from the working position or first downloaded by FindBatchListTask, merged into it
 * by mBatchSplitDownloadListener and then shown in DialogPositionBatchSplit. Feature checks go
 * through ErpConfig using the ERP type from the login and the document's mTypDok and mKompletacja,
 * so most methods need setSelection to have run and not been undone by clearSelection.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.StanyDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.dataobject.db.StawkaVat;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;
import pl.com.ixvovo.xmag_common.model.MessageDisplay;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.model.asynctask.BatchSplitDownloadListener;
import pl.com.ixvovo.xmag_common.model.asynctask.FindBatchListTask;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskVerifyPosition;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.util.StringUtils;
import pl.com.ixvovo.xmag_common.view.dialog.DialogPositionBatchSplit;

public abstract class PositionPresenter implements PositionContract.Presenter {

    private final DialogShownListener mDialogShownListener;
    private TowarDao mTowarDao;
    private final StanyDao mStanyDao;
    private Executor mExecutor;
    private Authorizations mAuth;
    private DbSettingsProvider mDbSettingsProvider;
    private SQLiteDatabase mDb;
    private PositionContract.View mView;
    private JednostkiMiaryDao mJmDao;
    private ArrayList<StawkaVat> mVatRates;
    /**
     * Loaded once in the constructor; its hasPositionExtraField1 decides whether setSelection
     * creates mExtraPositionField1.
     */
    TowaryParametry mTowaryParametry;

    private AbsDocument mDocument;
    /**
     * Read once from the login at construction, while several methods below read
     * mApi.getLogin().getErp() on every call instead.
     */
    private int mErpType;
    private final Activity mContext;
    private final LayoutInflater mLayoutInflater;
    private MessageDisplay mMessageDisplay;
    private PozycjaDokumentu mOriginalPosition;
    /**
     * working copy of mOriginalPosition (or the same object, if selected so);
     * changes are stored in the document by applyChange().
     */
    private PozycjaDokumentu mPositionCopy;
    /**
     * Chooses between mFlagPositionAdded and mFlagPositionModified in applyChange, and forces the
     * balance check in verifyPosition even when quantity and conversion factor are unchanged.
     */
    private boolean mIsTemporaryPosition;
    private BatchSplitDownloadListener mBatchSplitDownloadListener;
    /**
     * Slot in mDocument.GetPozycje() that applyChange overwrites; clearSelection sets it to -1.
     */
    private int mPositionIndex;
    private Towar mArticle;
    private BaseServerApi mApi;

    /** variant of position extra field (set only if program settings sets the field) */
    private PoleDodatkowe mExtraPositionField1 = null;

    /**
     * VAT rates and article parameters are read from db once here, so later changes to those
     * tables are not seen by this instance; api.getLogin() is dereferenced, so the API must
     * already hold a login.
     */
    public PositionPresenter(MessageDisplay messageDisplay, PositionContract.View view,
                             DbSettingsProvider dbSettingsProvider,
                             BaseServerApi api, SQLiteDatabase db, Authorizations auth, Executor taskExecutor,
                             Activity context, LayoutInflater layoutInflater, DialogShownListener dialogShownListener) {
        this.mDialogShownListener = dialogShownListener;
        this.mTowarDao = new TowarDao();
        this.mStanyDao = new StanyDao();
        this.mExecutor = taskExecutor;
        this.mAuth = auth;
        this.mDbSettingsProvider = dbSettingsProvider;
        this.mDb = db;
        this.mView = view;
        this.mJmDao = new JednostkiMiaryDao();
        this.mVatRates = new StawkiVatDao().getStawki(db);
        this.mTowaryParametry = new TowaryParametryDao(db, mDbSettingsProvider).get();
        this.mApi = api;
        // Has to follow the mApi assignment above because it reads the login through it.
        this.mErpType = mApi.getLogin().getErp();
        this.mContext = context;
        this.mLayoutInflater = layoutInflater;
        this.mMessageDisplay = messageDisplay;
        // Built once and reused by every downloadBatchSplit call.
        setBatchSplitDownloadListener();
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isTemporaryPosition() {
        return mIsTemporaryPosition;
    }

    private void setBatchSplitDownloadListener() {
        // Runs when FindBatchListTask delivers its list; the working position is read at that
        // moment, not when the download was started.
        mBatchSplitDownloadListener = listBatch -> {
            PozycjaDokumentu position = getWorkingPosition();
            // An empty download only shows a toast: the position's batches stay as they are and no
            // dialog opens.
            if (listBatch.isEmpty()) {
                Toast.makeText(mContext, R.string.not_found, Toast.LENGTH_SHORT).show();
            } else {
                // scal istniejace partie z nowymi po nazwie, dacie i nr dokumentu
                for (PozycjaPartia partiaNew : listBatch) {
                    for (PozycjaPartia partiaOld : position.getBatchList()) {
                        // A batch matches only when name, date and document number are all equal;
                        // the break makes the first match the one whose quantity is copied.
                        if (partiaNew.getName().equals(partiaOld.getName())
                                && partiaNew.getDate().equals(partiaOld.getDate())
                                && partiaNew.getDocumentNumber().equals(partiaOld.getDocumentNumber())) {
                            // A downloaded batch takes over the quantity already assigned to it.
                            // For example, existing A with 2 and downloaded A with 5 gives A with
                            // 2.
                            partiaNew.setQuantity(partiaOld.getQuantity());
                            break;
                        }
                    }
                }

                // dodaj istniejace partie, ktorych nie ma na nowej liscie
                for (PozycjaPartia partiaOld : position.getBatchList()) {
                    // Second pass keeps local batches that the download lacks, so no assigned
                    // batch is lost. For example, existing A:2 and B:1 with a download of A and C
                    // gives A:2, C with its downloaded quantity, then B:1 appended.
                    boolean found = false;
                    for (PozycjaPartia partiaNew : listBatch) {
                        if (partiaNew.getName().equals(partiaOld.getName())
                                && partiaNew.getDate().equals(partiaOld.getDate())
                                && partiaNew.getDocumentNumber().equals(partiaOld.getDocumentNumber())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Appends to the list the task handed over; that same list is shown in the
                        // dialog below.
                        listBatch.add(partiaOld);
                    }
                }

                DialogPositionBatchSplit.DialogBatchSplitMode mode = getDialogBatchSplitMode();
                Dialog dialog = new DialogPositionBatchSplit().show(listBatch,
                        mContext, mLayoutInflater, position, mode, (listPartia, qtyRemaining) -> {
                            getDocument().clearPositionHighlight();
                            position.setIloscSkan(qtyRemaining, position.getPrzelicznikSkan());
                            position.getBatchList().clear();
                            position.getBatchList().addAll(listPartia);
                            position.mFlagPositionModified = true;
                            onBatchSplitModified();
                        }, null, null);
                // The dialog is reported to mDialogShownListener.
                setCurrentDialog(dialog);
            }
        };
    }

    /**
     * Read-only is tested first, so a read-only document gets READ_ONLY even where creating new
     * batches is supported.
     */
    private DialogPositionBatchSplit.DialogBatchSplitMode getDialogBatchSplitMode() {
        if (getDocument().isReadOnly()) {
            return DialogPositionBatchSplit.DialogBatchSplitMode.READ_ONLY;
        } else if (ErpConfig.isCreatingNewBatchSupported(mErpType, getDocument().mTypDok
                , getDocument().mKompletacja)) {
            return DialogPositionBatchSplit.DialogBatchSplitMode.FULL_EDIT;
        } else {
            return DialogPositionBatchSplit.DialogBatchSplitMode.LIMITED_EDIT;
        }
    }

    @Override
    public PoleDodatkowe getExtraPositionField1() {
        return mExtraPositionField1;
    }

    @Override
    public Towar getArticle() {
        return mArticle;
    }

    @Override
    public AbsDocument getDocument() {
        return mDocument;
    }

    @Override
    public int getPositionIndex() {
        return mPositionIndex;
    }

    /**
     * When the working copy is a separate object, a fresh copy of it becomes the stored position,
     * so later edits to the working copy do not reach the document until the next applyChange.
     * When both are the same object, that object itself is flagged and stored.
     */
    @Override
    public void applyChange() {
        if (mOriginalPosition != mPositionCopy) {
            mOriginalPosition = new PozycjaDokumentu(mPositionCopy);
        }
        if (isTemporaryPosition()) {
            mOriginalPosition.mFlagPositionAdded = true;
        } else {
            mOriginalPosition.mFlagPositionModified = true;
        }
        mDocument.GetPozycje().set(mPositionIndex, mOriginalPosition);
    }

    @Override
    public void setSelection(AbsDocument document, PozycjaDokumentu position,
                             Towar article, int positionIndex, boolean isSamePosition, boolean isTemporaryPosition) {
        this.mDocument = document;
        this.mOriginalPosition = position;
        this.mPositionIndex = positionIndex;
        // With isSamePosition the view edits the original directly; verifyPosition then compares
        // the position with itself, so only a temporary position triggers the balance check and a
        // serial-number change never differs.
        this.mPositionCopy = isSamePosition ? mOriginalPosition : new PozycjaDokumentu(mOriginalPosition);
        this.mArticle = article;
        // The null check means the extra field is created at most once per presenter, using the
        // mKompletacja of the first document selected; later selections keep it.
        if (mExtraPositionField1 == null && mTowaryParametry.hasPositionExtraField1()) {
            mExtraPositionField1 = new PoleDodatkowe(mTowaryParametry.getPozycjaPole1(), !mDocument.mKompletacja);
        }

        this.mIsTemporaryPosition = isTemporaryPosition;
    }

    @Override
    public boolean verifyObjectFields() {

        // When a tax code is required, only the VAT id and a nonzero quantity are checked; the
        // unit and batch-sum checks below are skipped.
        if (ErpConfig.isTaxCodeRequired(mApi.getLogin().getErp(), mDocument.mTypDok)) {
            if (mPositionCopy.mVatId == 0) {
                mMessageDisplay.showMessage(R.string.enter_tax);
            } else if (mPositionCopy.getIloscSkan().doubleValue() == 0) {
                mMessageDisplay.showMessage(R.string.enter_quantity);
            } else {
                return true;
            }
        } else if (mPositionCopy.mIdTowaru == 0 && StringUtils.isTextFieldEmptyForSubiekt(mPositionCopy.mJm)) {
            mMessageDisplay.showMessage(R.string.enter_quantity_unit);
        } else if (!mPositionCopy.getBatchList().isEmpty()
                && mPositionCopy.getBatchQuantitySum().compareTo(mPositionCopy.getIloscSkan()) > 0) {
            mMessageDisplay.showMessage(R.string.batch_quantity_exceed_position_quantity);
        } else {
            return true;
        }
        // Only the first failing check shows its message.
        return false;
    }

    @Override
    public PozycjaDokumentu getWorkingPosition() {
        return mPositionCopy;
    }

    @Override
    public PozycjaDokumentu getOriginalPosition() {
        return mOriginalPosition;
    }

    @Override
    public ArrayList<String> getAllUnits() {
        return mJmDao.findAll(mDb);
    }

    @Override
    public ArrayList<StawkaVat> getVatRates() {
        return mVatRates;
    }

    @Override
    public boolean serialNumbersEnabled() {
        // Needs both ERP support for the document type and the "pref_enable_serial_numbers"
        // setting, which defaults to false.
        return ErpConfig.isSnSupported(mApi.getLogin().getErp(), mDocument.mTypDok) && mDbSettingsProvider.getBoolean("pref_enable_serial_numbers", false);
    }

    @Override
    public boolean isPickingQtyExcessDisabled() {
        // True when the document type's authorization does not allow exceeding the target
        // quantity.
        return !mAuth.getDocumentTypeAuth(getDocument().mTypDok).canExeedTargetQuantity();
    }

    @Override
    public boolean isSnVerified() {
        return isSerialNuberVerifiedForDocumentType(mDocument.mTypDok);
    }

    @Override
    public boolean isBalanceVerified() {
        return ErpConfig.isBalanceVerifiedForDocumentType(mDbSettingsProvider, mApi.getLogin().getErp(), mDocument.mTypDok);
    }

    private boolean isSerialNuberVerifiedForDocumentType(int docType) {
        return ErpConfig.isSnVerified(mApi.getLogin().getErp(), docType);
    }

    @Override
    public BaseServerApi getApi() {
        return mApi;
    }

    @Override
    public SQLiteDatabase getReadableDb() {
        return mDb;
    }

    @Override
    public boolean isInventory() {
        return ErpConfig.isInventory(mApi.getLogin().getErp(), getDocument().mTypDok);
    }

    @Override
    public boolean isPackageDescriptionSupported() {
        final AbsDocument currentDocument = getDocument();
        return !currentDocument.mKompletacja && ErpConfig.isPackageDescriptionSupported(mErpType, currentDocument.mTypDok);
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public TowaryParametry getArticleParams() {
        return mTowaryParametry;
    }

    /**
     * Returns true only when the view and object checks pass and no server check is needed. When a
     * TaskVerifyPosition is started it returns false and the outcome reaches the caller through
     * listener.
     */
    @Override
    public boolean verifyPosition(TaskVerifyPosition.TaskPositionVerifierListener listener) {

        PozycjaDokumentu initialPosition = getOriginalPosition();

        mView.readDataFromView();

        PozycjaDokumentu position = getWorkingPosition();

        if (mView.verifyViewFields() && verifyObjectFields()) {
            final AbsDocument currentDocument = getDocument();

            boolean isBalanceVerified = false;
            boolean isSnVerified = false;
            boolean isPickingVerified = false;

            // The balance check is needed only for a position that is not a single-use service,
            // has a nonzero quantity, and whose quantity or conversion factor differs from the
            // original or is temporary, and only when settings enable it. For example, an existing
            // position left at 5 with the same factor skips it.
            if (!position.isSingleUseService() && position.getIloscSkan().doubleValue() != 0d &&
                // verify if new quantity is different than previous one
                (!Objects.equals(position.getIloscSkan(), initialPosition.getIloscSkan())
                        || !Objects.equals(position.getPrzelicznikSkan(), initialPosition.getPrzelicznikSkan())
                        || isTemporaryPosition())
                && isBalanceVerified()) {
                isBalanceVerified = true;
            }

            // Only a non-empty serial number that differs from the original's is verified on the
            // server.
            if (serialNumbersEnabled() && !StringUtils.isTextFieldEmptyForSubiekt(position.mSerialNumber)
                    && !position.mSerialNumber.equals(initialPosition.mSerialNumber)
                    && isSnVerified()) {
                isSnVerified = true;
            }

            // The picking check runs for every mKompletacja document where exceeding is not
            // allowed, whether or not anything changed.
            if (getDocument().mKompletacja && isPickingQtyExcessDisabled()) {
                isPickingVerified = true;
            }

            if (isBalanceVerified ||
                    isSnVerified ||
                    isPickingVerified) {
                // All three flags go to one task, which runs on the shared executor rather than
                // the caller's thread.
                new TaskVerifyPosition(currentDocument, position, initialPosition, mContext, listener,
                        isBalanceVerified, isSnVerified, isPickingVerified, getApi(),
                        getReadableDb(), mTowarDao, mStanyDao
                ).executeOnExecutor(getTaskExecutor());
            } else {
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
    public boolean hasArticleCodes(int articleId) {
        return mTowarDao.hasCodes(mDb, articleId);
    }

    /** Updates position with new article name */
    @Override
    public void updatePosition(Towar article) {
        // Both objects get the name; when they are the same object the second call repeats the
        // assignment.
        updateNameOnPosition(article, getOriginalPosition());
        updateNameOnPosition(article, getWorkingPosition());
    }

    private void updateNameOnPosition(Towar article, PozycjaDokumentu position) {
        // Only a position bound to the same nonzero article id is renamed; positions with
        // mIdTowaru 0 are never touched.
        if (position != null
                && position.mIdTowaru != 0
                && position.mIdTowaru == article.mIdTowaru) {
            position.mNazwa = article.mNazwa;
        }
    }

    @Override
    public void setCurrentDialog(Dialog dialog) {
        mDialogShownListener.onDialogShown(dialog);
    }

    /**
     * mIsTemporaryPosition and mExtraPositionField1 are left as they are; setSelection overwrites
     * the first and keeps the second.
     */
    @Override
    public void clearSelection() {
        mDocument = null;
        mOriginalPosition = null;
        mPositionCopy = null;
        mPositionIndex = -1;
        mArticle = null;
    }

    @Override
    public void downloadBatchSplit(final int idMagazynu, final int idTowaru) {
        // Checks run in order and only the first failing one shows its message; the connection is
        // tested last, after the document-type and service checks.
        if (!ErpConfig.isBatchSplitSupported(mErpType, getDocument().mTypDok, getDocument().mKompletacja)) {
            mMessageDisplay.showMessage(R.string.operation_not_supported);
        } else if (!ErpConfig.isDownloadingBatchListSupported(mErpType, getDocument().mTypDok
                , getDocument().mKompletacja)) {
            mMessageDisplay.showMessage(R.string.operation_not_supported_for_document_type);
        } else if (getWorkingPosition().isService()) {
            mMessageDisplay.showMessage(R.string.position_is_not_article);
        } else if (!mApi.isConnected()) {
            mMessageDisplay.showMessage(R.string.please_log_in);
        } else {
            // The result arrives asynchronously in mBatchSplitDownloadListener, which merges it
            // with the working position's batches.
            new FindBatchListTask(idMagazynu, idTowaru, mBatchSplitDownloadListener, mApi, mContext).executeOnExecutor(getTaskExecutor());
        }
    }

    /**
     * Opens the batch dialog on the position's current batches without downloading; a read-only
     * position with no batches gets a message instead of an empty dialog.
     */
    @Override
    public void viewBatchSplit() {
            PozycjaDokumentu position = getWorkingPosition();
            boolean isDocumentReadOnly = getDocument().isReadOnly();
            if (position.isService()) {
                mMessageDisplay.showMessage(R.string.position_is_not_article);
            } else if (isDocumentReadOnly && position.getBatchList().isEmpty()) {
                mMessageDisplay.showMessage(R.string.no_batch_for_position);
            } else if (ErpConfig.isBatchSplitSupported(mErpType, getDocument().mTypDok, getDocument().mKompletacja)) {
                DialogPositionBatchSplit.DialogBatchSplitMode mode = getDialogBatchSplitMode();
                Dialog dialog = new DialogPositionBatchSplit().show(position.getBatchList(),
                        mContext, mLayoutInflater, position, mode, (listPartia, qtyRemaining) -> {
                            getDocument().clearPositionHighlight();
                            position.setIloscSkan(qtyRemaining, position.getPrzelicznikSkan());
                            position.getBatchList().clear();
                            position.getBatchList().addAll(listPartia);
                            position.mFlagPositionModified = true;
                            onBatchSplitModified();
                        }, null, null);
                setCurrentDialog(dialog);
            } else {
                mMessageDisplay.showMessage(R.string.operation_not_supported);
            }
    }
}
