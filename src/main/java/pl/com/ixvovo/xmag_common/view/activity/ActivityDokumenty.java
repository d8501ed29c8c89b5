/*
 * Shows the local list of documents of one type, taken from the launching intent, and lets the
 * user open, create, delete, restore, send and download them. The activity is the view of a
 * presenter that holds the document data, recycle-bin mode, sorting and all database and server
 * work. It builds its menus from the presenter's flags and sends user choices back into it. The
 * presenter calls back through the contract methods to refresh the list, update progress text and
 * show download results or send statuses. A scanned barcode goes first to an open
 * document-selection dialog, then to any other dialog, then to a name or first-extra-field match
 * on the list, and last to an article lookup across documents.
 */
package pl.com.ixvovo.xmag_common.view.activity;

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
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.MarkedItemsIterator;
import pl.com.ixvovo.xmag_common.model.asynctask.FindArticleByBarcodeTask;
import pl.com.ixvovo.xmag_common.presenter.DocumentListContract;
import pl.com.ixvovo.xmag_common.presenter.DocumentListPresenter;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.AbstractListPreference;
import pl.com.ixvovo.xmag_common.view.DocumentStatusViewHolder;
import pl.com.ixvovo.xmag_common.view.DokumentArrayAdapter;
import pl.com.ixvovo.xmag_common.view.DokumentViewHolder;
import pl.com.ixvovo.xmag_common.view.XmagListView;
import pl.com.ixvovo.xmag_common.view.dialog.DialogAggregatedDocuments;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentCriterions;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendResult;
import pl.com.ixvovo.xmag_common.view.dialog.DialogDocumentSendSettings;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSelectDocuments;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;

/**
 * Implements three callback roles: the listener that receives criteria chosen in the download
 * dialog, the view side of the presenter contract, and the receiver of barcode input.
 */
public class ActivityDokumenty extends BaseActivityDocumentList
        implements DialogDocumentCriterions.DialogDocumentCriterionsListener,
        DocumentListContract.View, BarcodeScannerListener {
            
    
    /**
     * Set both through setPresenter and directly in onCreate; whichever assignment runs last is
     * the one every menu, click and scan handler uses.
     */
    private DocumentListContract.Presenter mPresenter;
    
    /**
     * Rebuilt by each call to initializeList; context-menu positions and scan matches index
     * straight into it, so it must stay in step with the adapter.
     */
    protected List<AbsDocument> mDataList;
    protected DokumentArrayAdapter mAdapter;
    /**
     * Its marking state decides which options-menu entries appear and whether a tap opens a
     * document or only toggles its mark.
     */
    protected XmagListView mList;

    /**
     * Kept so that onReceiveBarcode can send scans into the download selection dialog while it is
     * showing.
     */
    private DialogSelectDocuments mDialogSelectDocuments;

    private FloatingActionButton mFabDownload;
    private BaseServerApi mApi;

    private TowarDao mTowarDao;

    @Override
    public void setPresenter(DocumentListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may finish the activity during its own onCreate; returning here skips the
        // layout and presenter setup.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_dokumenty);
        Intent intent = getIntent();
        // A missing extra yields -1, which is passed unchanged to the presenter as the document
        // type.
        int typDokumentu = intent.getIntExtra("typ_dokumentu", -1);

        // Settings come from the database currently selected in the helper singleton, and the
        // presenter receives this same provider.
        mDbSettingsProvider = new DbSettingsProvider(this, DbHelperSingleton.getCurrentDbName());
        mApi = SocketSingleton.getConnection();
        mFabDownload = findViewById(R.id.fab_download);
        mFabDownload.setOnClickListener(view -> downloadDocumentIfOnline());
        mTowarDao = new TowarDao();
        // The presenter takes the settings provider, connection and writable database created
        // above, plus the inherited subject and authorization fields, so it has to be built after
        // them.
        mPresenter = new DocumentListPresenter(this, getApplicationContext(), mDbSettingsProvider, mApi, DbHelperSingleton.getInstance().getWritableDatabase(), typDokumentu, getTaskExecutor(), mPodmiot, mAuthorization);
        // Only the presence of the extra matters, not its value; the new-document flow starts
        // here, before onStart has built the list.
        boolean createNewDocument = intent.hasExtra("create_new_document");
        if(createNewDocument){
            createNewDocument();
        }        
    }

    private void setTitle(String typDokumentu, boolean recycleBin) {
        // In recycle-bin mode the " - kosz" suffix is appended after the type name; otherwise the
        // title is just the documents label and the type name.
        String suffix = recycleBin ? " - kosz" : "";
        getSupportActionBar().setTitle(getString(R.string.documents) + " " + typDokumentu + suffix);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(getString(R.string.document) + getString(R.string.ellipsis));

        // Item ids 4, 6, 8 and 22 must match the cases in onContextItemSelected. Recycle-bin or
        // read-only types get a view entry instead of edit, and no send entry. View and edit share
        // id 4, so both open the document the same way.
        if (mPresenter.isRecycleBinMode() || mPresenter.isDocumentTypeReadOnly()) {
            menu.add(0, 4, 1, R.string.view);
        } else {
            menu.add(0, 4, 1, R.string.edit);
            menu.add(0, 8, 2, R.string.perform_send);
        }

        // Restore is offered only in recycle-bin mode, while delete is added in every mode.
        if (mPresenter.isRecycleBinMode()) {
            menu.add(0, 22, 3, R.string.restore);
        }

        menu.add(0, 6, 3, R.string.delete);
    }

    /**
     * Sends the single document at the given list position, turning marking off first. A document
     * with status 2 is refused unless the type's authorization allows exceeding the target
     * quantity. Without a server connection the user is asked to log in. Documents that need send
     * settings go through a dialog whose converter and stock choices are passed along with the
     * list; all others go straight to the presenter.
     */
    private void sendDocument(int position) {
        enableMarking(false);
        AbsDocument document = mDataList.get(position);
        if (document == null) {
            showToast(R.string.no_marked_documents);
        } else {
            if (document.mStatus == 2) {
                if (!mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canExeedTargetQuantity()) {
                    setCurrentDialog(DialogOk.show(this, getString(R.string.error), getString(R.string.err_document_exceeded_picking_qty, document.mNazwa), null));
                    return;
                }
            }
            ArrayList<AbsDocument> list = new ArrayList<>();
            list.add(document);

            if (!SocketSingleton.isConnected()) {
                setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
            } else if ((document.mKompletacja && ErpConfig.isOrder(mPodmiot.getErpType(), document.mTypDok)
                    && (mPodmiot.getErpType() != 2))
                    || (document.isArticleAssembly() && document.getPositionCount() > 1)) {
                // The first boolean is true only for document type -7, and the second carries
                // whether the document is an article assembly.
                setCurrentDialog(new DialogDocumentSendSettings()
                        .show(this, document.mTypDok == -7, document.isArticleAssembly(),
                                (converter, stocksSource, stocksTarget) -> mPresenter.sendDocuments(list, converter, stocksSource, stocksTarget),
                                mDbSettingsProvider)
                );
            } else {
                mPresenter.sendDocuments(list);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes from the adapter context-menu info, so it indexes mDataList as built
        // by the last initializeList.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AbsDocument document = mDataList.get(info.position);
        switch (item.getItemId()) {
            case 4:
                // Opening passes the linked document's type and id along with the document's own
                // type and id.
                openDocument(document.mTypDok, document.mIdSgt, document.mTypDokumentuPowiazanego, document.mIdDokumentuPowiazanego, 0);
                break;
            case 6:
                // Deletion happens only on the positive button; cancelling leaves the document
                // untouched.
                DialogInterface.OnClickListener deleteCallback = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        mPresenter.deleteDocument(document);
                    }
                };
                setCurrentDialog(new DialogYesNo(this, deleteCallback).Show(
                        getString(R.string.document_deletion),
                        getString(R.string.document_deletion_confirmation, document.mNazwa),
                        getString(R.string.yes), getString(R.string.cancel)));
                break;

            case 8:
                // The callback captures the position, not the document, so sendDocument reads
                // mDataList again when the user confirms.
                DialogInterface.OnClickListener sendCallback = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        sendDocument(info.position);
                    }
                };
                setCurrentDialog(new DialogYesNo(this, sendCallback).Show(
                        getString(R.string.document_transfer),
                        getString(R.string.document_transfer_confirmation, document.mNazwa),
                        getString(R.string.yes), getString(R.string.cancel)));
                break;

            case 22:
                // Restoring clears the deletion flag through the presenter, which returns error
                // text or null. On success the visible numbers are recomputed and the rows
                // redrawn; on failure a database-error dialog shows the text and the list is left
                // as it was.
                enableMarking(false);
                String error = mPresenter.setDeletionFlag(document, false);
                if (error != null) {
                    setCurrentDialog(DialogOk.show(ActivityDokumenty.this, getString(R.string.database_error), error, null));
                } else {
                    mPresenter.recomputeVisiblePositionNumbers(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Every context item counts as handled, including ids not matched by the switch.
        return true;
    }

    @Override
    public void showDocumentsSendingDialog(){
        // Non-cancelable indeterminate progress kept in mProgressDialog, so publishProgress can
        // change its text and later callbacks can close it.
        mProgressDialog = new MaterialDialog.Builder(this)
                .title(R.string.data_transferring)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is inflated in full on each invalidateOptionsMenu and then pruned according to
        // the marking and mode state.
        getMenuInflater().inflate(R.menu.menu_activity_dokumenty1, menu);
        SubMenu subMenu = menu.findItem(R.id.menu_list_item).getSubMenu();
        // While marking, the entries for creating, downloading, starting marking and entering the
        // recycle bin are removed; restore-marked stays only in recycle-bin mode, and send-marked
        // only for writable types outside it.
        if (mList.isMarkingEnabled()) {
            subMenu.removeItem(R.id.action_nowy_dokument);
            subMenu.removeItem(R.id.action_download_document);
            subMenu.removeItem(R.id.action_zaznacz_wiele);
            subMenu.removeItem(R.id.action_enter_recycle_bin);
            if (!mPresenter.isRecycleBinMode()) {
                subMenu.removeItem(R.id.action_przywroc_zaznaczone);
            }
            if (mPresenter.isRecycleBinMode() || mPresenter.isDocumentTypeReadOnly()) {
                subMenu.removeItem(R.id.action_wyslij_zaznaczone);
            }
        } else {
            // Without marking, every marked-item action is removed; the new and download entries
            // also need presenter permission and are hidden in recycle-bin mode.
            subMenu.removeItem(R.id.action_anuluj_zaznaczanie);
            subMenu.removeItem(R.id.action_usun_zaznaczone);
            subMenu.removeItem(R.id.action_przywroc_zaznaczone);
            subMenu.removeItem(R.id.action_wyslij_zaznaczone);
            subMenu.removeItem(R.id.action_zaznacz_wszystkie);
            subMenu.removeItem(R.id.action_odznacz_wszystkie);
            if (!mPresenter.isCreatingDocumentEnabled() || mPresenter.isRecycleBinMode()) {
                subMenu.removeItem(R.id.action_nowy_dokument);
            }
            if (!mPresenter.isDownloadingAllowed() || mPresenter.isRecycleBinMode()) {
                subMenu.removeItem(R.id.action_download_document);
            }
            if (mPresenter.isRecycleBinMode()) {
                subMenu.removeItem(R.id.action_wyslij_zaznaczone);
                subMenu.removeItem(R.id.action_enter_recycle_bin);
            }
        }
        SubMenu menuSorting = subMenu.findItem(R.id.action_sort).getSubMenu();
        // The fixed sort entries use ids 601 and 606 with orders 1 and 2, and the presenter's sort
        // receives these ids.
        menuSorting.add(R.id.action_sort, 601, 1, R.string.name2);
        menuSorting.add(R.id.action_sort, 606, 2, R.string.create_date);
        // Extra field sort entries use the field index as item id
        int groupId = R.id.action_sort;
        int itemId = 0;
        int order = 2;
        // Each extra field gets its index as item id and an order from 3 upward; e.g. two fields
        // become ids 0 and 1 with orders 3 and 4. The ids stay distinct from 601 and 606 while
        // there are fewer than 601 fields.
        for (String field : mPresenter.getDocumentExtraFields()) {
            menuSorting.add(groupId, itemId, ++order, field);
            ++itemId;
        }
        return true;
    }

    private void createNewDocument() {
        // For any type other than 100000 the create form opens directly with no source document
        // (0, 0). For 100000 a source document of type 311 must be chosen first; if none is
        // eligible, an information dialog names that type and asks the user to download one.
        if (mPresenter.getDocumentType() != 100000) {
            openDocumentCreateForm(mPresenter.getDocumentType(), 0, 0);
        } else {
            if (!showSourceDocumentSelectionDialog(311)) {
                String message = getString(R.string.download_document_first, ErpConfig.getDocumentTypeName(mPodmiot.getErpType(), 311));
                setCurrentDialog(DialogOk.show(this, getString(R.string.information), message, null));
            }
        }
    }

    /**
     * Collects the marked documents that have no deletion flag and sends them together. Any
     * completion document with status 2 aborts the whole send, so nothing goes out, when the
     * authorization forbids exceeding the target quantity. The flags gathered in the loop then
     * choose between the settings dialog and a direct send.
     */
    private void sendMarkedItems() {
        ArrayList<AbsDocument> list = new ArrayList<>();
        MarkedItemsIterator<AbsDocument> iterator = new MarkedItemsIterator<>(mList, mAdapter, false);
        boolean containsOrder = false;
        boolean expandPositions = false;
        boolean containsDropship = false;
        while (iterator.hasNext()) {
            AbsDocument document = iterator.next();
            if (!document.hasDeletionFlag()) {
                if(document.mKompletacja){
                    if(document.mStatus == 2) {
                        if (!mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canExeedTargetQuantity()) {
                            setCurrentDialog(DialogOk.show(this, getString(R.string.error), getString(R.string.err_document_exceeded_picking_qty, document.mNazwa), null));
                            return;
                        }
                    }
                    containsOrder = true;
                }

                // COR_PLUS documents set the dropship flag passed to the settings dialog, and any
                // such document with more than one position also forces the dialog.
                if (document.mTypDok == AbsDocument.TYP_DOK_COR_PLUS) {
                    containsDropship = true;
                    if (document.getPositionCount() > 1) expandPositions = true;
                }

                list.add(document);
            }
        }
        // Checked in order: an empty list only shows a toast, and a missing connection asks the
        // user to log in before any dialog or send.
        if (list.isEmpty()) {
            showToast(R.string.no_marked_documents);
        } else if (!SocketSingleton.isConnected()) {
            setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
        } else if ((containsOrder && (mPresenter.getDocumentType() == -8 || mPresenter.getDocumentType() == -7)
                && (mPodmiot.getErpType() != 2))
                || expandPositions) {
            new DialogDocumentSendSettings()
                    .show(this, mPresenter.getDocumentType() == -7, containsDropship,
                            (converter, stocksSource, stocksTarget) -> mPresenter.sendDocuments(list, converter, stocksSource, stocksTarget),
                            mDbSettingsProvider);
        } else {
            mPresenter.sendDocuments(list);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu ids are matched in sequence; Debounce swallows repeated taps by reporting the
        // item handled without acting.
        if (item.getItemId() == R.id.action_nowy_dokument) {
            createNewDocument();
            return true;
            
        } else if (item.getItemId() == R.id.action_zaznacz_wiele) {
            if (!Debounce.debounce()) return true;
            // Marking starts only when the adapter has items; otherwise a toast explains why.
            if (mList.getAdapter().isEmpty()) {
                showToast(R.string.no_items_to_select);
            } else {
                enableMarking(true);
                showToast(R.string.tap_or_scan_to_mark_position);
            }
            return true;
            
        } else if (item.getItemId() == R.id.action_anuluj_zaznaczanie) {
            if (!Debounce.debounce()) return true;
            enableMarking(false);
            return true;
            
        } else if (item.getItemId() == R.id.action_przywroc_zaznaczone) {
            if (!Debounce.debounce()) return true;
            mPresenter.restoreMarkedItems(new MarkedItemsIterator<>(mList, mAdapter, true));
        } else if (item.getItemId() == R.id.action_usun_zaznaczone) {
            if (!Debounce.debounce()) return true;
            DialogInterface.OnClickListener deleteCallback = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mPresenter.deleteMarkedItems(new MarkedItemsIterator<>(mList, mAdapter, true));
                }
            };
            setCurrentDialog(new DialogYesNo(this, deleteCallback).Show(
                    getString(R.string.documents_deletion),
                    getString(R.string.documents_deletion_confirmation),
                    getString(R.string.yes), getString(R.string.cancel)));
            return true;
        } else if (item.getItemId() == R.id.action_wyslij_zaznaczone) {
            if (!Debounce.debounce()) return true;
            DialogInterface.OnClickListener sendCallback = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The connection is checked at confirmation time as well; marking ends after
                    // the send has started.
                    if (SocketSingleton.isConnected()) {
                        sendMarkedItems();
                        enableMarking(false);
                    } else {
                        setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
                    }
                }
            };
            setCurrentDialog(new DialogYesNo(this, sendCallback).Show(
                    getString(R.string.documents_transfer),
                    getString(R.string.documents_transfer_confirmation),
                    getString(R.string.yes), getString(R.string.cancel)));
            return true;
        } else if (item.getItemId() == R.id.action_zaznacz_wszystkie) {
            if (!Debounce.debounce()) return true;
            mList.setAllItemsChecked(true);
            return true;

        } else if (item.getItemId() == R.id.action_odznacz_wszystkie) {
            if (!Debounce.debounce()) return true;
            mList.setAllItemsChecked(false);
            return true;

        } else if (item.getItemId() == R.id.action_download_document) {
            if (!Debounce.debounce()) return true;
            downloadDocumentIfOnline();
            return true;

        } else if (item.getItemId() == R.id.action_enter_recycle_bin) {
            if (!Debounce.debounce()) return true;

            // Marking is turned off before the mode switch; the presenter then reports the new
            // mode through onRecycleBinModeChanged.
            enableMarking(false);
            mPresenter.toggleRecycleBinMode();
            return true;
        }
        // Only items in the sort group act here; a sort that the presenter reports as applied
        // renumbers the list, redraws it and ends marking. Every unmatched item is then passed to
        // the base class.
        if (item.getGroupId() == R.id.action_sort && mPresenter.sort(item.getItemId())) {
            mPresenter.recomputeVisiblePositionNumbers(mDataList);
            mAdapter.notifyDataSetChanged();
            enableMarking(false);
        }
        return super.onOptionsItemSelected(item);
    }   

    @Override
    public void onRecycleBinModeChanged(boolean recycleBinMode) {
        // The download button shows only outside recycle-bin mode and when the presenter allows
        // downloading, and the red background marks the bin. The title, rows and options menu are
        // refreshed because each depends on the mode.
        if (recycleBinMode) {
            mFabDownload.hide();
            mList.setBackgroundResource(R.color.red_200);
        } else {
            if (mPresenter.isDownloadingAllowed()) {
                mFabDownload.show();
            } else {
                mFabDownload.hide();
            }
            mList.setBackgroundResource(R.color.transparent);
        }

        setTitle(mPresenter.getDocumentTypeName(), mPresenter.isRecycleBinMode());
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void refreshList() {
        // Called from onStart; rebuilds the list from the presenter, reapplies the mode-dependent
        // UI and leaves marking off.
        initializeList();
        setTitle(mPresenter.getDocumentTypeName(), mPresenter.isRecycleBinMode());
        onRecycleBinModeChanged(mPresenter.isRecycleBinMode());
        enableMarking(false);
        mAdapter.notifyDataSetChanged();
    }

    private void downloadDocumentIfOnline() {
        // Requires the pick permission for the current type. ERP type 2 first downloads a criteria
        // dictionary and opens the criteria dialog in its callback; other ERP types open it at
        // once with the default criteria instance. Both dialogs get this activity as their
        // listener.
        if (!mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canPick()) {
            showMessage(getString(R.string.permission_denied_download_document, mPresenter.getDocumentTypeName()));
        } else {
            // The database handle is only handed to the criteria dialog.
            SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
            if (!SocketSingleton.isConnected()) {
                setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.please_log_in, null));
            } else if (mPodmiot.getErpType() == 2) {
                mPresenter.downloadDocumentCriterionDictionary(mPresenter.getDocumentType(), dokumentu -> {
                    DialogDocumentCriterions dialog =
                            new DialogDocumentCriterions(ActivityDokumenty.this, ActivityDokumenty.this,
                                    dokumentu, mPresenter.getDocumentType(), mApi.getLogin().getUzytkownik(), db);
                    setCurrentDialog(dialog.show(mPodmiot));
                });
            } else {
                DialogDocumentCriterions dialog =
                        new DialogDocumentCriterions(ActivityDokumenty.this, ActivityDokumenty.this,
                                DokumentyProto.KryteriaDokumentu.getDefaultInstance(), mPresenter.getDocumentType(), mApi.getLogin().getUzytkownik(), db);
                setCurrentDialog(dialog.show(mPodmiot));
            }
        }
    }

    @Override
    public void publishProgress(String progressMessage) {
        // Updates the text of the progress dialog already stored in mProgressDialog.
        mProgressDialog.setContent(progressMessage);
    }

    /**
     * Filters the presenter's related documents of the given type in place, dropping ones created
     * locally or flagged for deletion. Iterating backwards keeps the indices valid while removing.
     * Returns false when none remain so the caller can explain; otherwise shows a selection dialog
     * and opens the create form with the first chosen document's type and id.
     */
    private boolean showSourceDocumentSelectionDialog(int docType) {
        List<AbsDocument> sourceDocuments = mPresenter.getRelatedDocuments(docType);
        for (int i = sourceDocuments.size() - 1; i >= 0; --i) {
            AbsDocument doc = sourceDocuments.get(i);
            if (doc.isDocumentCreatedLocally() || doc.hasDeletionFlag()) {
                sourceDocuments.remove(i);
            }
        }

        if (sourceDocuments.isEmpty()) return false;

        // The method returns true once the dialog is shown; the form opens later, and only if the
        // user picks a document.
        setCurrentDialog(new DialogSelectDocuments().show(
                    R.string.select_source_document,
                    mAuthorization,
                    false,
                    false,
                    this,
                    sourceDocuments,
                    selectedDocuments -> {
                        if (!selectedDocuments.isEmpty()) {
                            AbsDocument sourceDocument = selectedDocuments.get(0);
                            openDocumentCreateForm(mPresenter.getDocumentType(), sourceDocument.mTypDok, sourceDocument.mIdSgt);
                        }
                    },
                    ErpConfig.isExtraDateSupportedForDocumentType(mPodmiot.getErpType(), docType),
                    mPresenter.getStocks()));
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt on every start, so returning from an opened document shows its
        // changes.
        refreshList();
    }

    private void enableMarking(boolean enable) {
        // The options menu depends on marking, so it is invalidated on each change.
        mList.enableMarking(enable);
        invalidateOptionsMenu();
    }

    protected void initializeList() {
        // Takes a fresh list from the presenter, numbers it and attaches a new adapter. Rows show
        // extra fields when the setting is on, which it is by default.
        mDataList = mPresenter.getDocuments();
        mPresenter.recomputeVisiblePositionNumbers(mDataList);
        boolean showExtra = mDbSettingsProvider.getBoolean("pref_extra_fields_on_doc_list", true);
        mAuthorization.getDocumentTypeAuth(mPresenter.getDocumentType()).canViewAvailability();

        Delegates.Supplier<AbstractListPreference.ViewHolder> holderSupplier = () -> new DokumentViewHolder(showExtra);
        mList = findViewById(R.id.DL_listView);
        mAdapter = new DokumentArrayAdapter(
                this, mDataList, R.layout.list_item_dokument, holderSupplier, mList, mPresenter::isRecycleBinMode);

        mAdapter.notifyDataSetChanged();
        mList.setAdapter(mAdapter);
        registerForContextMenu(mList);
        mList.setOnItemClickListener((parent, view, position, id) -> {
            // In marking mode a tap only redraws the rows so the check state shows; outside it a
            // document of type 0 is refused with a toast and any other opens.
            if (mList.isMarkingEnabled()) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            AbsDocument document = (AbsDocument) parent.getItemAtPosition(position);
            if(document.mTypDok == 0) {
                showToast(R.string.unknown_document_type);
                return;
            }
            openDocument(document.mTypDok,
                    document.mIdSgt, document.mTypDokumentuPowiazanego, document.mIdDokumentuPowiazanego, 0);
        });
    }

    @Override
    public void showDownloadedDocumentHeaders(List<AbsDocument> documents){
        cancelProgressDialog();
        if (documents.size() > 0) {
            mDialogSelectDocuments = new DialogSelectDocuments();
            mDialogSelectDocuments
                    .show(R.string.select_documents_to_download, mAuthorization, true,
                            mDbSettingsProvider.getBoolean("pref_extra_fields_on_doc_list", true), this, documents, this::downloadSelectedDocuments,
                            ErpConfig.isExtraDateSupportedForDocumentType(mPodmiot.getErpType(), mPresenter.getDocumentType()),
                            mPresenter.getStocks());
        } else {
            cancelProgressDialog();
            setCurrentDialog(DialogOk.show(this, R.string.mc_server, R.string.no_document_found, null));
        }
    }

    @Override
    public void downloadSelectedDocuments(ArrayList<AbsDocument> documents){
        cancelProgressDialog();
        mProgressDialog = new MaterialDialog.Builder(this)
                .title(R.string.searching_for_documents)
                .content(R.string.data_saving)
                .progress(true, 0)
                .cancelable(false)
                .show();

        mPresenter.downloadAndSaveDocuments(documents, newDocuments -> {
            initializeList();
            invalidateOptionsMenu();
        });
    }

    @Override
    public void onGetCriterions(DokumentyProto.ParamDokumenty param) {
        mProgressDialog = new MaterialDialog.Builder(this)
                .title(R.string.searching_for_documents)
                .content(R.string.downloading_data)
                .progress(true, 0)
                .cancelable(false)
                .show();

        mPresenter.downloadDocumentHeaders(param);

    }

    @Override
    public void showDocumentSendStatuses(List<? extends AbsDocument> documents){
        cancelProgressDialog();
        new DialogDocumentSendResult().show(this, documents, null, () -> new DocumentStatusViewHolder(mPodmiot.getErpType()));
        for(AbsDocument doc : documents) {
            if (doc.mStatusWyslania == null) {
                showToast(R.string.no_status_from_server);
            }
        }
        initializeList();
    }   

    @Override
    public void onReceiveBarcode(String code) {        
        if((mDialogSelectDocuments != null) && mDialogSelectDocuments.isShowing()) {
            if(!mDialogSelectDocuments.selectDocument(code)) {
                Toast.makeText(this, R.string.document_not_found_on_list, Toast.LENGTH_SHORT).show();
                playError();
            }
        } else if(isShowingDialog()) {
            super.onReceiveBarcode(code);
            
        } else if (!handleDocumentSearchByNameOrFirstExtraField(code)) {
            handleDocumentSearchByArticle(code);
        }
    }

    /**
     * Parses the code with the quantity-code settings and runs the article lookup on the task
     * executor. A found article lists the documents containing it in an aggregated dialog whose
     * choice opens that document; no documents or no article gives a toast and the error sound.
     */
    private void handleDocumentSearchByArticle(String code) {
        BarcodeInfo info = new BarcodeInfo(code, mCommonSettingsProvider, mQtyCodeConfig);

        FindArticleByBarcodeTask task = new FindArticleByBarcodeTask(info, mDbSettingsProvider.getArticleLookupFields(),
                false, 0, this, (article, articleInfo, wielokod, documentType) -> {
            if (article != null) {
                List<DocumentArticleSum> relatedDocuments = mPresenter.getAggregatedDocuments(article);
                if (relatedDocuments.isEmpty()) {
                    Toast.makeText(ActivityDokumenty.this, R.string.document_not_found_on_list, Toast.LENGTH_SHORT).show();
                    playError();
                } else {
                    new DialogAggregatedDocuments().show(ActivityDokumenty.this, relatedDocuments, ActivityDokumenty.this::openDocument);
                }
            } else {
                Toast.makeText(ActivityDokumenty.this, R.string.article_not_found, Toast.LENGTH_SHORT).show();
                playError();
            }
        }, this, mApi, DbHelperSingleton.getInstance().getWritableDatabase(), mTowarDao, null, false);

        task.executeOnExecutor(getTaskExecutor());
    }

    private boolean handleDocumentSearchByNameOrFirstExtraField(String code) {
        // Searches from the last row to the first, so when several documents match, the one
        // nearest the end wins.
        int i = mDataList.size();
        while (--i >= 0) {
            AbsDocument document = mDataList.get(i);

            // Matches the document name, or the value of the first extra field if the document has
            // any; both comparisons are exact and case-sensitive.
            if (document.mNazwa.equals(code) ||
                    (!document.getPolaDodatkowe().isEmpty()
                            && document.getPolaDodatkowe().get(0).mWartosc.equals(code))) {

                // Outside marking a match opens the document; in marking mode it is checked and
                // scrolled into view instead.
                if (!mList.isMarkingEnabled()) {
                    openDocument(document.mTypDok, document.mIdSgt, document.mTypDokumentuPowiazanego, document.mIdDokumentuPowiazanego, 0);
                    return true;
                } else {
                    mList.setItemChecked(i, true);
                    // Distance is measured from the first visible row; under 20 rows smooth
                    // scrolling is used, e.g. first visible 5 and match 12 gives 7, while farther
                    // matches jump there directly with setSelection.
                    int distance = Math.abs(mList.getFirstVisiblePosition() - i);
                    if (distance < 20) {
                        mList.smoothScrollToPosition(i);
                    } else {
                        mList.setSelection(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves recycle-bin mode, and only outside that mode does it close the
        // activity.
        if (mPresenter.isRecycleBinMode()) {
            mPresenter.toggleRecycleBinMode();
        } else {
            super.onBackPressed();
        }
    }
}
