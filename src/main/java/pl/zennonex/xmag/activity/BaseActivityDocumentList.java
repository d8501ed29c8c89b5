/*
 * Base screen for document lists. onCreate loads the logged-in entity record from the local
 * database, and the open methods start either a single-document screen or a list screen, each
 * behind a debounce so rapid taps start at most one activity. Opening an existing document,
 * meaning a non-zero id, skips the permission check. Creating one, with id 0, needs create
 * permission for that document type; without it a message naming the type is shown, and the entity
 * loaded in onCreate supplies the ERP type used to look that name up.
 */
package pl.zennonex.xmag.activity;

import android.content.Intent;
import android.os.Bundle;

import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.zennonex.xmag.R;

public class BaseActivityDocumentList extends BaseActivity {

    /**
     * Filled in onCreate. openDocument reads it only when create permission is refused.
     */
    protected Podmiot mPodmiot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntitiesDao pDao = new EntitiesDao(CommonDbHelper.getInstance(this));
        mPodmiot = pDao.get(SocketSingleton.getConnection().getLogin().getPodmiot());
    }

    protected void openDocument(int docType, int docId, int articleId) {
        if (!Debounce.debounce()) {
            return;
        }

        // A docId of 0 means a new document, so only then is create permission consulted.
        // openDocumentCreateForm relies on this by passing 0 for both ids.
        if (docId != 0 || mAuthorization.getDocumentTypeAuth(docType).canCreateDocument()) {
            Intent intent = new Intent(getApplicationContext(), ActivityDokument.class);
            intent.putExtra("document_type", docType);
            intent.putExtra("document_id", docId);
            intent.putExtra("article_id", articleId);
            // With REORDER_TO_FRONT, an already running instance of the target activity is brought
            // forward rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            String typeName = ErpConfig.getDocumentTypeName(mPodmiot.getErpType(), docType);
            showMessage(getString(R.string.permission_denied_create_document, typeName));
        }
    }

    protected void openDocumentCreateForm(int docType) {
        openDocument(docType, 0, 0);
    }

    protected void openDocumentList(int docType) {
        if (!Debounce.debounce()) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), ActivityDokumenty.class);
        intent.putExtra("typ_dokumentu", docType);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
