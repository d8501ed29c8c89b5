/*
 * Shows the local documents of one type, chosen by the "typ_dokumentu" intent extra, and lets the
 * user open, send, delete, restore, sort, mark and download them. Data work goes to a
 * DocumentListPresenter built in onCreate, which calls back through the view contract methods
 * refreshList, onRecycleBinModeChanged, showDownloadedDocuments, showDocumentSendStatuses and
 * publishProgress. onStart triggers refreshList, which rebuilds the adapter over a fresh list from
 * the presenter. List positions from clicks, context menus and scans index mDataList directly.
 * Marking mode and recycle-bin mode together decide which menu items remain. Downloading runs from
 * a criteria dialog through onGetCriterions to showDownloadedDocuments and then to a background
 * save task.
 */
package pl.zennonex.xmag.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.MarkedItemsIterator;
import pl.com.ixvovo.xmag_common.model.asynctask.FindEanTask;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskDownloadAndSaveDocuments;
import pl.com.ixvovo.xmag_common.presenter.DocumentListContract;
import pl.com.ixvovo.xmag_common.presenter.DocumentListPresenter;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.DocumentStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.DokumentArrayAdapter;
import pl.com.ixvovo.xmag_common.view.DokumentInwViewHolder;
import pl.com.ixvovo.xmag_common.view.DokumentViewHolder;
import pl.com.ixvovo.xmag_common.view.XmagListView;
import pl.com.ixvovo.xmag_common.view.dialog.DialogAggregatedDocuments;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentCriterions;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendSettings;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSelectDocuments;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Implements the criteria dialog listener (onGetCriterions), the presenter's view contract and the
 * scanner listener (onReceiveBarcode), so this activity is the callback target for all three.
 */
public class ActivityDokumenty extends BaseActivityDocumentList
        implements DialogDocumentCriterions.DialogDocumentCriterionsListener, DocumentListContract.View, BarcodeScannerListener {

    /**
     * Replaced with a new adapter on every initializeList call. It wraps the same list instance
     * held in mDataList.
     */
    protected DokumentArrayAdapter mAdapter;
    /**
     * The same list object the adapter displays, so a position from the list view or context menu
     * can be used as an index here.
     */
    protected List<AbsDocument> mDataList;
    /**
     * Looked up in initializeList rather than onCreate. Code that touches it depends on the first
     * refreshList, run from onStart, having happened.
     */
    protected XmagListView mList;

    /**
     * Chooses the row layout and view holder in initializeList. onCreate sets it to the plain
     * document layout, so the inventory branch is taken only if this value holds the inventory
     * layout.
     */
    private int mLayoutId;
    /**
     * Connection from SocketSingleton, shared with the presenter, the download-and-save task and
     * the EAN lookup task.
     */
    private BaseServerApi mApi;
    /**
     * Kept after showDownloadedDocuments opens it so onReceiveBarcode can send scans to it while
     * it is showing.
     */
    private DialogSelectDocuments mDialogSelectDocuments;
    private DocumentListContract.Presenter mPresenter;
    private FloatingActionButton mFabDownload;

    /**
     * View-contract hook: replaces the presenter created in onCreate with whichever one the caller
     * supplies.
     */
    @Override public void setPresenter(DocumentListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Builds the collaborators only. The list and adapter are not created until onStart calls
     * refreshList, and the presenter receives the settings provider, connection, writable
     * database, task executor and the inherited mPodmiot.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dokumenty);

        Intent intent = getIntent();
        // -1 is used when the extra is absent, and that value is handed on to the presenter
        // unchanged.
        int typDokumentu = intent.getIntExtra("typ_dokumentu", -1);
        mLayoutId = R.layout.list_item_dokument;

        mFabDownload = (FloatingActionButton) findViewById(R.id.fab_download);
        // The floating button calls the download flow directly, without the Debounce guard that
        // the menu entry applies.
        mFabDownload.setOnClickListener(v -> downloadDocumentIfOnline());

        mDbSettingsProvider = new DbSettingsProvider(this, DbHelper.getCurrentDbName());
        mApi = SocketSingleton.getConnection();

        // Created after mDbSettingsProvider and mApi because both are constructor arguments.
        mPresenter = new DocumentListPresenter(this,
                getApplicationContext(),
                mDbSettingsProvider,
                mApi,
                DbHelper.getInstance().getWritableDatabase(),
                typDokumentu,
                getTaskExecutor(),
                mPodmiot);
    }

    /**
     * Builds the action bar title from the documents string, the type name and, in bin mode, a " -
     * kosz" suffix. For example, type "X" in bin mode shows the documents string followed by " X -
     * kosz".
     */
    private void setTitle(String docType, boolean recycleBinMode) {
        String mode = recycleBinMode ? " - kosz" : "";
        getSupportActionBar().setTitle(getString(R.string.documents) + " " + docType + mode);
    }

    /**
     * Item ids 4, 8, 22 and 6 must match the cases in onContextItemSelected. Id 4 is labelled view
     * or edit but opens the document the same way in both cases. Send appears only outside the bin
     * for writable types, restore appears only in the bin, and delete always appears.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.document) + getString(R.string.ellipsis));

        if (mPresenter.isRecycleBinMode() || mPresenter.isDocumentTypeReadOnly()) {
            menu.add(Menu.NONE, 4, 1, R.string.view);
        } else {
            menu.add(Menu.NONE, 4, 1, R.string.edit);
            menu.add(Menu.NONE, 8, 2, R.string.perform_send);
        }

        if (mPresenter.isRecycleBinMode()) {
            menu.add(Menu.NONE, 22, 3, R.string.restore);
        }

        menu.add(Menu.NONE, 6, 3, R.string.delete);
    }

    /**
     * Sends the single document at the context-menu position. Marking is turned off first.
     * Validation order is: the status-2 quantity check, then networking, then the choice between
     * the send-settings dialog and a direct send with a progress dialog.
     */
    private void sendDocument(int position) {
        enableMarking(false);
        AbsDocument document = mDataList.get(position);
        if (document != null) {
            // A document with status 2 is refused unless the user's authorization for this
            // document type allows exceeding the target quantity.
            if (document.mStatus == 2
                    && !mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canExeedTargetQuantity()) {
                String title = this.getString(R.string.error);
                String msg = this.getString(R.string.err_document_exceeded_picking_qty, document.mNazwa);

                setCurrentDialog(DialogOk.show(this, title, msg, null));
            } else {
                List<AbsDocument> markedDocuments = new ArrayList<>();
                markedDocuments.add(document);

                // The offline check happens after the quantity check, so an offline user still
                // sees the quantity error first.
                if (!SerwerGtConnection.isNetworkingEnabled()) {
                    setCurrentDialog(
                            DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
                } else if ((document.mKompletacja && ErpConfig.isOrder(mPodmiot.getErpType(), document.mTypDok)
                        && mPodmiot.getErpType() != 2)
                        || document.isArticleAssembly()) {

                    // The first flag is true only for document type -7. The lambda forwards the
                    // user's converter, overdelivery and assembled-goods choices to the presenter,
                    // and this path opens no progress dialog before sending.
                    setCurrentDialog(
                            new DialogDocumentSendSettings()
                                    .show(this, document.mTypDok == -7,
                                            document.isArticleAssembly(), (documentConverter, rejectOverdelivery, sendAssembledGoods) -> mPresenter
                                                    .sendDocuments(markedDocuments,
                                                            documentConverter,
                                                            rejectOverdelivery,
                                                            sendAssembledGoods),
                                            mDbSettingsProvider));
                } else {
                    // The progress dialog must exist before sending because publishProgress writes
                    // into mProgressDialog and the result callback cancels it.
                    showDocumentsTransferringDialog();
                    mPresenter.sendDocuments(markedDocuments);
                }
            }
        } else {
            showToast(R.string.no_marked_documents);
        }
    }

    /**
     * The document is resolved from info.position before the switch. The send confirmation passes
     * that same position to sendDocument, which reads mDataList again when the user confirms.
     * Every id returns true, including ids that match no case.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AbsDocument document = mDataList.get(info.position);

        switch (item.getItemId()) {
            case 4:
                openDocument(document.mTypDok, document.mIdSgt, 0);
                break;
            // Restore clears the deletion flag through the presenter. A non-null return is an
            // error message shown in a dialog. On success the list is renumbered and redrawn in
            // place, not rebuilt.
            case 22:
                enableMarking(false);
                String err = mPresenter.setDeletionFlag(document, false);
                if (err != null) {
                    setCurrentDialog(DialogOk.show(this, getString(R.string.database_error), err, null));
                } else {
                    mPresenter.recomputeVisiblePositionNumbers(mDataList);

                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Sending happens only after a yes/no confirmation that names the document.
            case 8:
                setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        sendDocument(info.position);
                    }
                }).Show(getString(R.string.document_transfer),
                        getString(R.string.document_transfer_confirmation, document.mNazwa),
                        getString(R.string.yes), getString(R.string.cancel)));
                break;

            // Deletion also needs confirmation. This branch does not refresh the list itself.
            case 6:
                setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mPresenter.deleteDocument(document);
                    }
                }).Show(getString(R.string.document_deletion),
                        getString(R.string.document_deletion_confirmation, document.mNazwa),
                        getString(R.string.yes), getString(R.string.cancel)));
                break;
        }

        return true;
    }

    /**
     * Opens an indeterminate, non-cancelable progress dialog and stores it in mProgressDialog,
     * where publishProgress and cancelProgressDialog find it.
     */
    private void showDocumentsTransferringDialog() {
        mProgressDialog = new MaterialDialog
                .Builder(this)
                .title(R.string.data_transferring)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Inflates the full menu and then removes whatever the current state forbids. It runs again
     * whenever enableMarking or onRecycleBinModeChanged call invalidateOptionsMenu, so the menu
     * always follows marking and bin mode.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_activity_dokumenty1, menu);


        SubMenu listOptionsMenu = menu.findItem(R.id.menu_list_item).getSubMenu();
        // In marking mode, create, download, mark-many and enter-bin are removed. Restore-marked
        // stays only in the bin, and send-marked is removed in the bin or for read-only types.
        if (mList.isMarkingEnabled()) {
            listOptionsMenu.removeItem(R.id.action_nowy_dokument);
            listOptionsMenu.removeItem(R.id.action_download_document);
            listOptionsMenu.removeItem(R.id.action_zaznacz_wiele);
            listOptionsMenu.removeItem(R.id.action_enter_recycle_bin);

            if (!mPresenter.isRecycleBinMode()) {
                listOptionsMenu.removeItem(R.id.action_przywroc_zaznaczone);
            }

            if (mPresenter.isRecycleBinMode() || mPresenter.isDocumentTypeReadOnly()) {
                listOptionsMenu.removeItem(R.id.action_wyslij_zaznaczone);
            }

        } else {
            // Outside marking mode, all bulk-marking actions are removed. The bin additionally
            // hides create, download and enter-bin.
            listOptionsMenu.removeItem(R.id.action_anuluj_zaznaczanie);
            listOptionsMenu.removeItem(R.id.action_usun_zaznaczone);
            listOptionsMenu.removeItem(R.id.action_przywroc_zaznaczone);
            listOptionsMenu.removeItem(R.id.action_wyslij_zaznaczone);
            listOptionsMenu.removeItem(R.id.action_zaznacz_wszystkie);
            listOptionsMenu.removeItem(R.id.action_odznacz_wszystkie);

            if (mPresenter.isRecycleBinMode()) {
                listOptionsMenu.removeItem(R.id.action_nowy_dokument);
                listOptionsMenu.removeItem(R.id.action_download_document);
                listOptionsMenu.removeItem(R.id.action_wyslij_zaznaczone);
                listOptionsMenu.removeItem(R.id.action_enter_recycle_bin);
            }
        }

        // Fixed sort entries use ids 601 (name) and 606 (create date). Extra fields use their
        // index as the id, all in the action_sort group that onOptionsItemSelected passes to
        // presenter.sort.
        SubMenu sortMenu = listOptionsMenu.findItem(R.id.action_sort).getSubMenu();
        sortMenu.add(R.id.action_sort, 601, 1, R.string.name2);
        sortMenu.add(R.id.action_sort, 606, 2, R.string.create_date);
        String[] extraFields = mPresenter.getDocumentExtraFields();
        // Starts at 2 so the pre-increment gives the first extra field order 3. With two extra
        // fields the items are id 0 at order 3 and id 1 at order 4.
        int order = 2;
        // Extra field sort items use their field index as the item id
        for (int i = 0; i < extraFields.length; i++) {
            sortMenu.add(R.id.action_sort,
                    i,
                    ++order,
                    extraFields[i]);
        }

        return true;
    }

    /**
     * Collects the marked documents for a bulk send. Deletion-flagged documents are skipped. Flags
     * gathered along the way decide whether the send-settings dialog is shown.
     */
    private void sendMarkedItems() {
        boolean assemblyUse = false;
        boolean multiPositionDocs = false;
        boolean containsInvoice = false;
        boolean denied = false;

        List<AbsDocument> markedDocuments = new ArrayList<>();
        MarkedItemsIterator<AbsDocument> iterator =
                new MarkedItemsIterator<>(mList, mAdapter, false);
        while (iterator.hasNext()) {
            AbsDocument document = iterator.next();
            if (document.hasDeletionFlag()) {
                continue;
            }

            if (document.mKompletacja) {
                // The first kompletacja document with status 2 that the user may not overfill
                // stops the loop and shows an error. denied then blocks sending every document,
                // including ones already collected.
                if (document.mStatus == 2
                        && !mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canExeedTargetQuantity()) {
                    denied = true;
                    setCurrentDialog(DialogOk.show(this,
                            getString(R.string.error),
                            getString(R.string.err_document_exceeded_picking_qty, document.mNazwa),
                            null));
                    break;
                }

                assemblyUse = true;
            }

            // Documents of type -999000001 set containsInvoice, and any of them with more than one
            // position also sets multiPositionDocs.
            if (document.mTypDok == -999000001) {
                if (document.getPositionCount() > 1) {
                    multiPositionDocs = true;
                }

                containsInvoice = true;
            }

            markedDocuments.add(document);
        }

        if (!denied) {
            // Empty means nothing was marked, or every marked document carried the deletion flag.
            if (markedDocuments.isEmpty()) {
                showToast(R.string.no_marked_documents);
            } else {
                if (!SerwerGtConnection.isNetworkingEnabled()) {
                    setCurrentDialog(
                            DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
                } else if (assemblyUse
                        && (mPresenter.getDocumentType() == -8
                        || mPresenter.getDocumentType() == -7)
                        && mPodmiot.getErpType() != 2

                        || multiPositionDocs) {
                    // Here the second flag is containsInvoice, whereas sendDocument passes
                    // isArticleAssembly in that slot. The chosen settings are applied to the whole
                    // marked batch.
                    new DialogDocumentSendSettings()
                            .show(this, mPresenter.getDocumentType() == -7,
                                    containsInvoice, (documentConverter, rejectOverdelivery, sendAssembledGoods) -> mPresenter.sendDocuments(markedDocuments,
                                            documentConverter,
                                            rejectOverdelivery,
                                            sendAssembledGoods),
                                    mDbSettingsProvider);
                } else {
                    showDocumentsTransferringDialog();
                    mPresenter.sendDocuments(markedDocuments);
                }
            }
        }
    }

    /**
     * Most actions first call Debounce.debounce() and treat a false result as a repeated tap,
     * consuming the event without acting. Sort items match no case and reach the group check
     * below.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_nowy_dokument:
                openDocumentCreateForm(mPresenter.getDocumentType());
                return true;

            case R.id.action_download_document:
                if (!Debounce.debounce()) {
                    return true;
                }
                downloadDocumentIfOnline();
                return true;

            case R.id.action_anuluj_zaznaczanie:
                if (!Debounce.debounce()) {
                    return true;
                }
                enableMarking(false);
                return true;

            case R.id.action_zaznacz_wiele:
                if (!Debounce.debounce()) {
                    return true;
                }

                // Marking is only enabled when the adapter has rows. Otherwise a toast explains
                // there is nothing to select.
                if (mList.getAdapter().isEmpty()) {
                    showToast(R.string.no_items_to_select);
                } else {
                    enableMarking(true);
                    showToast(R.string.tap_or_scan_to_mark_position);
                }
                return true;

            case R.id.action_zaznacz_wszystkie:
                if (!Debounce.debounce()) {
                    return true;
                }

                mList.setAllItemsChecked(true);
                return true;
            case R.id.action_odznacz_wszystkie:
                if (!Debounce.debounce()) {
                    return true;
                }

                mList.setAllItemsChecked(false);
                return true;

            case R.id.action_przywroc_zaznaczone:
                if (!Debounce.debounce()) {
                    return true;
                }

                // Restore and delete build the iterator with true as the third argument, while
                // sendMarkedItems passes false.
                mPresenter.restoreMarkedItems(new MarkedItemsIterator<>(mList, mAdapter, true));
                return true;

            case R.id.action_usun_zaznaczone:
                if (!Debounce.debounce()) {
                    return true;
                }

                setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mPresenter.deleteMarkedItems(
                                new MarkedItemsIterator<>(mList, mAdapter,true));
                    }
                }).Show(getString(R.string.documents_deletion),
                        getString(R.string.documents_deletion_confirmation),
                        getString(R.string.yes), getString(R.string.cancel)));
                return true;
            case R.id.action_wyslij_zaznaczone:
                if (!Debounce.debounce()) {
                    return true;
                }

                // Networking is checked again when the user confirms, so a connection lost while
                // the dialog was open shows the log-in prompt. Marking ends right after the send
                // is started.
                setCurrentDialog(new DialogYesNo(this, (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (SerwerGtConnection.isNetworkingEnabled()) {
                            sendMarkedItems();
                            enableMarking(false);
                        } else {
                            setCurrentDialog(DialogOk
                                    .show(this, R.string.mc_server, R.string.please_log_in, null));
                        }
                    }
                }).Show(getString(R.string.documents_transfer),
                        getString(R.string.documents_transfer_confirmation),
                        getString(R.string.yes), getString(R.string.cancel)));
                return true;

            case R.id.action_enter_recycle_bin:
                if (!Debounce.debounce()) {
                    return true;
                }

                // Breaks instead of returning, so this item also passes the sort-group check and
                // reaches super.
                enableMarking(false);
                mPresenter.toggleRecycleBinMode();
                break;
        }
        // When presenter.sort returns true, the same list is renumbered and redrawn without
        // rebuilding the adapter, and marking is cleared.
        if (item.getGroupId() == R.id.action_sort) {
            if (mPresenter.sort(item.getItemId())) {
                mPresenter.recomputeVisiblePositionNumbers(mDataList);
                mAdapter.notifyDataSetChanged();
                enableMarking(false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Presenter callback when bin mode flips. In the bin, the download button is hidden and the
     * list gets a red background. The title, the rows and the options menu are then refreshed for
     * the new mode.
     */
    @Override public void onRecycleBinModeChanged(boolean recycleBinMode) {
        if (recycleBinMode) {
            mFabDownload.hide();
            mList.setBackgroundResource(R.color.red_200);
        } else {
            mFabDownload.show();
            mList.setBackgroundResource(R.color.transparent);
        }
        setTitle(mPresenter.getDocumentTypeName(), mPresenter.isRecycleBinMode());
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * initializeList must run first because onRecycleBinModeChanged and enableMarking use the
     * mAdapter and mList that it assigns.
     */
    @Override public void refreshList() {
        initializeList();
        setTitle(mPresenter.getDocumentTypeName(), mPresenter.isRecycleBinMode());
        onRecycleBinModeChanged(mPresenter.isRecycleBinMode());
        enableMarking(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Download starts with a permission check (canPick) and then a networking check. For ERP type
     * 2 the criterion dictionary is fetched asynchronously and the criteria dialog opens in its
     * callback. Other ERP types open it at once with an empty default KryteriaDokumentu. The
     * dialog reports back through onGetCriterions.
     */
    private void downloadDocumentIfOnline() {
        if (!mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canPick()) {
            showMessage(getString(R.string.permission_denied_download_document, mPresenter.getDocumentTypeName()));
        } else {
            SQLiteDatabase database = DbHelper.getInstance().getWritableDatabase();

            if (!SerwerGtConnection.isNetworkingEnabled()) {
                setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
            } else if (mPodmiot.getErpType() == 2) {
                mPresenter.downloadDocumentCriterionDictionary(mPresenter.getDocumentType(), criterions -> {
                    setCurrentDialog(new DialogDocumentCriterions(this, this,
                            criterions,
                            mPresenter.getDocumentType(),
                            mApi.getLogin().getUzytkownik(),
                            database).show(mPodmiot));
                });

            } else {
                setCurrentDialog(new DialogDocumentCriterions(this,
                        this,
                        DokumentyProto.KryteriaDokumentu.getDefaultInstance(),
                        mPresenter.getDocumentType(),
                        mApi.getLogin().getUzytkownik(),
                        database).show(mPodmiot));
            }
        }
    }

    /**
     * Writes into whichever progress dialog is current, as created by
     * showDocumentsTransferringDialog, onGetCriterions or the save step of
     * showDownloadedDocuments.
     */
    @Override public void publishProgress(String message) {
        mProgressDialog.setContent(message);
    }

    /**
     * Rebuilds the list every time the activity becomes visible, so changes made on a document
     * screen show up when returning.
     */
    @Override public void onStart() {
        super.onStart();
        refreshList();
    }

    /**
     * Toggles row marking and rebuilds the options menu, whose contents depend on
     * isMarkingEnabled.
     */
    private void enableMarking(boolean enable) {
        mList.enableMarking(enable);
        invalidateOptionsMenu();
    }

    /**
     * Fetches a fresh list from the presenter, numbers it, and builds a new adapter. The adapter
     * gets a row view-holder factory and the presenter's isRecycleBinMode as a supplier, so rows
     * read the current bin mode when they bind. The extra-fields preference defaults to true.
     */
    protected void initializeList() {
        List<AbsDocument> data = mPresenter.getDocuments();
        mDataList = data;

        mPresenter.recomputeVisiblePositionNumbers(data);

        boolean showExtendedFields = mDbSettingsProvider.getBoolean("pref_extra_fields_on_doc_list", true);

        // Only the inventory branch also passes canViewAvailability from the user's authorization
        // to its view holders.
        if (mLayoutId == R.layout.list_item_dokument_inw) {
            final boolean showExpectedQty = mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canViewAvailability();
            mDataList = data;
            mList = (XmagListView) findViewById(R.id.DL_listView);
            mAdapter = new DokumentArrayAdapter(this,
                    data,
                    R.layout.list_item_dokument_inw,
                    () -> new DokumentInwViewHolder(showExpectedQty, showExtendedFields),
                    mList,
                    mPresenter::isRecycleBinMode);
        } else {
            mDataList = data;
            mList = (XmagListView) findViewById(R.id.DL_listView);
            mAdapter = new DokumentArrayAdapter(this,
                    data,
                    R.layout.list_item_dokument,
                    () -> new DokumentViewHolder(showExtendedFields),
                    mList,
                    mPresenter::isRecycleBinMode);
        }
        mAdapter.notifyDataSetChanged();
        mList.setAdapter(mAdapter);
        // Re-registering the context menu on each rebuild keeps long-press working on the newly
        // assigned list.
        this.registerForContextMenu(mList);

        mList.setOnItemClickListener((parent, view, position, id) -> {
            // In marking mode a tap only redraws the rows. Outside it, the tapped document opens
            // unless its type is 0, which shows an unknown-type toast instead.
            if (mList.isMarkingEnabled()) {
                mAdapter.notifyDataSetChanged();
            } else {
                AbsDocument doc = (AbsDocument) parent.getItemAtPosition(position);

                if (doc.mTypDok == 0) {
                    showToast(R.string.unknown_document_type);
                } else {
                    openDocument(doc.mTypDok, doc.mIdSgt, 0);
                }
            }
        });
    }

    /**
     * Receives the presenter's download results. An empty list shows a "no document found" dialog.
     * Otherwise a selection dialog opens, and the chosen documents go to
     * TaskDownloadAndSaveDocuments on the task executor.
     */
    @Override public void showDownloadedDocuments(List<AbsDocument> docList) {
        cancelProgressDialog();

        if (docList.size() > 0) {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();

            final boolean showExtendedFields = mDbSettingsProvider
                    .getBoolean("pref_extra_fields_on_doc_list", true);

            mDialogSelectDocuments = new DialogSelectDocuments();
            mDialogSelectDocuments.show(mAuthorization,
                    true,
                    showExtendedFields,
                    this,
                    docList,
                    selectedDocuments -> {
                        mProgressDialog = new MaterialDialog.Builder(this).title(R.string.searching_for_documents)
                                .content(R.string.data_saving)
                                .progress(true, 0)
                                .cancelable(false)
                                .show();

                        new TaskDownloadAndSaveDocuments(this, selectedDocuments, mApi, db) {
                            // Runs on the UI thread after saving. mDaoException, when set, is
                            // shown instead of the count. The list is rebuilt only when at least
                            // one document was saved, for example 3 saved gives a "3 documents"
                            // toast and a reload.
                            @Override protected void onPostExecute(ArrayList<AbsDocument> parsedDocsList) {
                                cancelProgressDialog();

                                if (mDaoException != null) {
                                    showMessage(getString(R.string.error), mDaoException.getMessage(), null);
                                } else {
                                    int num = parsedDocsList.size();
                                    Toast.makeText(ActivityDokumenty.this,
                                            getString(R.string.n_documents_downloaded, num),
                                            Toast.LENGTH_SHORT)
                                            .show();

                                    if (num > 0) {
                                        initializeList();
                                        invalidateOptionsMenu();
                                    }
                                }
                            }
                        }.executeOnExecutor(getTaskExecutor());
                    },
                    false,
                    mPresenter.getStocks());
        } else {
            cancelProgressDialog();
            setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.no_document_found, null));
        }
    }

    /**
     * Called by the criteria dialog with the user's parameters. It shows a progress dialog, and
     * the presenter's results then arrive in showDownloadedDocuments.
     */
    @Override public void onGetCriterions(DokumentyProto.ParamDokumenty criterions) {
        mProgressDialog = new MaterialDialog.Builder(this).title(R.string.searching_for_documents)
                .content(R.string.downloading_data)
                .progress(true, 0)
                .cancelable(false)
                .show();

        mPresenter.downloadDocuments(criterions);
    }

    /**
     * Shows the per-document send results with view holders chosen by ERP type. One toast is shown
     * for each document with no status from the server, so two such documents produce two toasts.
     * The list is rebuilt afterward to reflect the new states.
     */
    @Override public void showDocumentSendStatuses(List<? extends AbsDocument> docs) {
        cancelProgressDialog();
        new DialogDocumentSendResult().show(this, docs, null, () -> new DocumentStatusViewHolder(mPodmiot.getErpType()));

        for (AbsDocument doc : docs) {
            if (doc.mStatusWyslania == null) {
                showToast(R.string.no_status_from_server);
            }
        }

        initializeList();
    }

    /**
     * While the download selection dialog is showing, a scan first tries to select a document
     * there, and the base class handles it only if nothing matched. Otherwise the scan is matched
     * to a document name on the list, then to an article.
     */
    @Override public void onReceiveBarcode(String barcode) {
        if (mDialogSelectDocuments != null && mDialogSelectDocuments.isShowing()) {
            if (!mDialogSelectDocuments.selectDocument(barcode)) {
                super.onReceiveBarcode(barcode);
            }
        } else {
            if (!handleDocumentSearchByName(barcode)) {
                handleDocumentSearchByArticle(barcode);
            }
        }
    }

    /**
     * Parses the scan with the common settings and quantity-code config, then looks up the goods
     * in a background FindEanTask. Found goods are used to get the list documents containing them.
     * A dialog lists those documents and opens the one picked.
     */
    private void handleDocumentSearchByArticle(String barcode) {
        BarcodeInfo barcodeInfo = new BarcodeInfo(barcode,
                mCommonSettingsProvider,
                mQtyCodeConfig);

        new FindEanTask(barcodeInfo,
                false,
                0,
                this,
                (goods, info, multiCode) -> {
                    if (goods != null) {
                        List<AbsDocument> relatedDocuments = mPresenter.getAggregatedDocuments(
                                goods);
                        if (!relatedDocuments.isEmpty()) {
                            new DialogAggregatedDocuments().show(this,
                                    relatedDocuments,
                                    this::openDocument);
                        } else {
                            Toast.makeText(this, R.string.document_not_found_on_list, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.article_not_found, Toast.LENGTH_SHORT).show();
                    }

                },
                this,
                mApi,
                DbHelper.getInstance().getWritableDatabase())
                .executeOnExecutor(getTaskExecutor());
    }

    /**
     * Exact, case-sensitive match on document name, scanning from the end so the last of several
     * same-named documents wins. Outside marking mode the match opens. In marking mode it is
     * checked and scrolled into view. Returns false when nothing matched, which lets
     * onReceiveBarcode try an article search.
     */
    private boolean handleDocumentSearchByName(String barcode) {
        for (int position = mDataList.size() - 1; position >= 0; position--) {
            AbsDocument document = mDataList.get(position);

            if (document.mNazwa.equals(barcode)) {
                if (!mList.isMarkingEnabled()) {
                    openDocument(document.mTypDok,
                            document.mIdSgt,
                            0);
                } else {
                    mList.setItemChecked(position, true);
                    int first = mList.getFirstVisiblePosition();
                    int diff = Math.abs(first - position);

                    // Short jumps animate and long ones snap. With first visible row 5 and a match
                    // at 30, the difference is 25, so setSelection is used.
                    if (diff < 20) {
                        mList.smoothScrollToPosition(position);
                    } else {
                        mList.setSelection(position);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Back first leaves bin mode, and only closes the activity when already outside the bin.
     */
    @Override public void onBackPressed() {
        if (mPresenter.isRecycleBinMode()) {
            mPresenter.toggleRecycleBinMode();
        } else {
            super.onBackPressed();
        }
    }
}
