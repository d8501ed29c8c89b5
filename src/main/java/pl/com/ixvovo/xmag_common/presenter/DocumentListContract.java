/*
 * Declares the view–presenter pair for a list of documents of one type, plus a listener for
 * downloaded document criteria. DocumentListPresenter implements Presenter and calls back into
 * View to show headers, progress, send statuses and recycle-bin changes. It hands criteria to
 * OnGetDocumentCriterionListener once they are fetched, or at once when the ERP lacks support.
 * Presenter methods that return String report a database error message, with null meaning success.
 */
package pl.com.ixvovo.xmag_common.presenter;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.BasePresenter;
import pl.com.ixvovo.xmag_common.model.BaseView;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.IDocumentConverter;
import pl.com.ixvovo.xmag_common.model.MarkedItemsIterator;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

public interface DocumentListContract {
    interface View extends BaseView<Presenter> {
        void downloadSelectedDocuments(ArrayList<AbsDocument> items);

        void showDownloadedDocumentHeaders(List<AbsDocument> items);

        void onRecycleBinModeChanged(boolean enable);

        void showDocumentSendStatuses(List<? extends AbsDocument> successfulDocuments);

        void refreshList();

        void publishProgress(String description);

        void showDocumentsSendingDialog();
    }

    interface Presenter extends BasePresenter {
        /**
         * Returns null on success or the database error message on failure;
         * deleteDocumentPermanently follows the same convention.
         */
        String setDeletionFlag(AbsDocument item, boolean deleted);

        String deleteDocumentPermanently(AbsDocument doc);

        /**
         * The column is either an index into getDocumentExtraFields or one of the fixed column
         * codes the implementation maps to name or date order; the result tells whether a
         * comparator was applied.
         */
        boolean sort(int column);

        List<AbsDocument> getDocuments();

        List<AbsDocument> getRelatedDocuments(int typDokumentuMin);

        void sendDocuments(List<AbsDocument> selectedItems);

        void downloadDocumentHeaders(DokumentyProto.ParamDokumenty pd);

        List<String> getDocumentExtraFields();

        void downloadDocumentCriterionDictionary(int typDokumentu, OnGetDocumentCriterionListener onGetDocumentCriterionListener);

        List<Magazyn> getStocks();

        List<DocumentArticleSum> getAggregatedDocuments(Towar towar);

        void sendDocuments(List<AbsDocument> documents, IDocumentConverter converter, boolean shouldCheckStock, boolean createNew);

        int getDocumentType();

        void recomputeVisiblePositionNumbers(List<AbsDocument> documents);

        void toggleRecycleBinMode();

        boolean isRecycleBinMode();

        String getDocumentTypeName();

        boolean isDocumentTypeReadOnly();

        void deleteMarkedItems(MarkedItemsIterator<AbsDocument> markedItems);

        void restoreMarkedItems(MarkedItemsIterator<AbsDocument> markedItems);

        void deleteDocument(AbsDocument doc);

        boolean isDownloadingAllowed();

        boolean isCreatingDocumentEnabled();

        /**
         * The callback receives the saved documents, and the implementation invokes it only when
         * at least one document was downloaded.
         */
        void downloadAndSaveDocuments(ArrayList<AbsDocument> docs, Delegates.Consumer<ArrayList<AbsDocument>> callback);
    }
    /**
     * Called with the fetched criteria or, when the ERP lacks support, the device is offline or
     * the fetch fails, with the default instance.
     */
    interface OnGetDocumentCriterionListener {
        void onGetDocumentCriterion(DokumentyProto.KryteriaDokumentu kryteriaDokumentu);
    }
}
