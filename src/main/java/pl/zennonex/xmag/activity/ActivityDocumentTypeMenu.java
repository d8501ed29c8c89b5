/*
 * Base for menus that list document types with a count of documents for each. onCreate resolves
 * the logged-in company and a DokumentDao for the login's ERP value from the shared connection. It
 * then has the subclass build its entries into the layout's container. onResume refreshes every
 * entry's count, so counts follow documents changed while the screen was hidden.
 */
package pl.zennonex.xmag.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public abstract class ActivityDocumentTypeMenu extends BaseActivityDocumentList {

    protected Podmiot mPodmiot;
    protected DokumentDao mDokumentDao;

    /**
     * Starts empty and is replaced in onCreate by the list the subclass returns.
     */
    protected List<DocumentTypeMenuEntry> mMenuEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_document_type_menu);

        EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(this));
        mPodmiot = entitiesDao.get(SocketSingleton.getConnection().getLogin().getPodmiot());
        // Must be created before the first onResume, because setDocumentTypesCount calls it for
        // each entry.
        mDokumentDao = new DokumentDao(this, SocketSingleton.getConnection().getLogin().getErp());

        ViewGroup menuEntryContainer = findViewById(R.id.menu_entry_container);
        // Subclasses add their entry views to the container and return the entries whose counts
        // should be filled in.
        mMenuEntries = getMenuEntries(menuEntryContainer);
    }

    protected abstract List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup menuEntryContainer);

    @Override
    public void onResume() {
        super.onResume();
        setDocumentTypesCount();
    }

    /**
     * wpisanie ilości dokumentów każdego typu do menu
     */
    private void setDocumentTypesCount() {
        // Counts are limited to documents of the current login's user.
        String currentUser = SocketSingleton.getConnection().getLogin().getUzytkownik();
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        for (DocumentTypeMenuEntry menuEntry : mMenuEntries) {
            // One count query per entry on every resume.
            int typeCount = mDokumentDao.getCount(menuEntry.getType(), currentUser, db);
            menuEntry.setCount(typeCount);
        }
    }
}
