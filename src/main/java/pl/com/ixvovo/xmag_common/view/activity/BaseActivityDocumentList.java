/*
 * Base for activities that open documents and document lists. onCreate loads the entity data that
 * gives the ERP type. The open helpers drop repeated taps, check create permission for new
 * documents, and start the document or list activity with its type and ids as extras.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class BaseActivityDocumentList extends BaseActivity {

    protected Podmiot mPodmiot;
    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_DOCUMENT_ID = "document_id";
    public static final String EXTRA_SOURCE_DOCUMENT_TYPE = "source_document_type";
    public static final String EXTRA_SOURCE_DOCUMENT_ID = "source_document_id";
    public static final String EXTRA_ARTICLE_ID = "article_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // Loaded only when the activity isn't finishing; openDocument reads its ERP type to name
        // the document type in a denial message.
        mPodmiot = new ParametersDao().getEntityData(DbHelperSingleton.getInstance());
    }

    /**
     * A docId of 0 means a new document and requires the type's create permission. When that is
     * denied, a message names the type for this ERP and no activity starts. Any non-zero id opens
     * without the check.
     */
    protected void openDocument(int docType, int docId, int idCopyFrom, int idOpenDocument, int idArticle) {
        // Taps inside the debounce window are dropped silently.
        if (!Debounce.debounce())
            return;

        if (docId == 0 && !mAuthorization.getDocumentTypeAuth(docType).canCreateDocument()) {
            String sDocumentType = ErpConfig.getDocumentTypeName(mPodmiot.getErpType(), docType);
            String msgDenied = getString(R.string.permission_denied_create_document, sDocumentType);
            showMessage(msgDenied);
        } else {
            Intent intent = new Intent(this, ActivityDokument.class);
            intent.putExtra(EXTRA_DOCUMENT_TYPE, docType);
            intent.putExtra(EXTRA_DOCUMENT_ID, docId);
            intent.putExtra(EXTRA_SOURCE_DOCUMENT_TYPE, idCopyFrom);
            intent.putExtra(EXTRA_SOURCE_DOCUMENT_ID, idOpenDocument);
            intent.putExtra(EXTRA_ARTICLE_ID, idArticle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /**
     * Both create-form overloads pass docId 0, so they always go through the permission check.
     */
    protected void openDocumentCreateForm(int docType, int idCopyFrom, int idDocToCopy) {
        openDocument(docType, 0, idCopyFrom, idDocToCopy, 0);
    }

    protected void openDocumentCreateForm(int docType) {
        openDocument(docType, 0, 0, 0, 0);
    }

    protected void openDocumentList(int docType) {
        openDocumentList(docType, null);
    }

    protected void openDocumentList(int docType, String extra) {
        if (!Debounce.debounce())
            return;

        Context context = getApplicationContext();
        Intent intent = new Intent(context, ActivityDokumenty.class);
        intent.putExtra("typ_dokumentu", docType);
        // REORDER_TO_FRONT brings an existing list activity forward instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A non-empty extra becomes a boolean key set to true; null or empty adds nothing.
        if (extra != null && !extra.isEmpty()) {
            intent.putExtra(extra, true);
        }
        startActivity(intent);
    }
}
