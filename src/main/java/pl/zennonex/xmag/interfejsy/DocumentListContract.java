/*
 * Connects a document list view with a presenter that loads documents by type, deletes, sends,
 * preloads and downloads them, gives extra field names per type, and sorts by column. Results flow
 * back to the view as calls: downloaded headers, progress text, send statuses per document list,
 * and a notice for each document preloaded. The second sendDocuments overload adds an
 * IDocumentConverter and two boolean flags to the same list-based send.
 */
package pl.zennonex.xmag.interfejsy;

import java.util.LinkedList;
import java.util.List;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;

public interface DocumentListContract {
        interface Presenter extends BasePresenter {
            LinkedList<Dokument> getDocuments(int typDokumentu);
            String deleteDocument(Dokument dokument);
            void sendDocuments(List<Dokument> dokumenty);
            void sendDocuments(List<Dokument> dokumenty, IDocumentConverter converter, boolean refreshTowaryPreloadBeforeEnd, boolean refreshWhenSendingEachDocument);
            void preloadDocument(Dokument d);
            void downloadDocuments(DokumentyProto.ParamDokumenty paramDokumenty);
            List<String> getDocumentExtraFields(int typDokumentu);
            boolean sort(int column);
        }
        interface View extends BaseView<Presenter> {
            void showDownloadedDocumentHeaders(List<Dokument> downloadedDocuments);
            void publishProgress(String msg);
            void showDocumentSendStatuses(List<Dokument> dokumenty);
            void notifyDocumentPreloaded(Dokument d);
        }
}
