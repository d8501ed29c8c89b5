/*
 * Base for menus that list document types, each with a count of local documents. onCreate loads
 * the entity data, builds a DokumentDao for the login's ERP value and then asks the subclass for
 * its entries. onResume recounts every entry for the logged-in user, so counts refresh whenever
 * the screen returns to the foreground.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DokumentDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.DocumentTypeMenuEntry;

public abstract class ActivityDocumentTypeMenu extends BaseActivityDocumentList {
    protected Podmiot mPodmiot;
    protected DokumentDao mDokumentDao;

    protected List<DocumentTypeMenuEntry> mMenuEntries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops setup when the base onCreate has finished the activity.
        if (isFinishing()) return;

        setContentView(R.layout.activity_document_type_menu);
        // This must be set before getMenuEntries runs, because subclasses read mPodmiot to choose
        // their entries.
        mPodmiot = new ParametersDao().getEntityData(DbHelperSingleton.getInstance());

        int erp = SocketSingleton.getConnection().getLogin().getErp();
        this.mDokumentDao = new DokumentDao(this, erp);

        ViewGroup containerLayout = findViewById(R.id.menu_entry_container);
        mMenuEntries = getMenuEntries(containerLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDocumentTypesCount();
    }

    /**
     * Runs one count query per entry, filtered by the entry's type code and the login's user name,
     * on the shared writable database.
     */
    private void setDocumentTypesCount() {
        String login = SocketSingleton.getConnection().getLogin().getUzytkownik();

        SQLiteOpenHelper dbSingleton = DbHelperSingleton.getInstance();
        SQLiteDatabase writableDatabase = dbSingleton.getWritableDatabase();

        for (DocumentTypeMenuEntry menuEntry : mMenuEntries) {
            int count = mDokumentDao.getCount(menuEntry.getType(), login, writableDatabase);
            menuEntry.setCount(count);
        }
    }

    protected abstract List<DocumentTypeMenuEntry> getMenuEntries(ViewGroup containerLayout);
}
