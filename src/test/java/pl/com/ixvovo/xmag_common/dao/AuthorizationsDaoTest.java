/*
 * Tests AuthorizationsDao against a real entity database built by DbHelper. The tests cover saving
 * the server's Authorizations protobuf for a user, reading it back as an Authorizations object,
 * and the rights a user gets with nothing stored. setUp opens the database and a
 * DbSettingsProvider under the same file name. dao(erp) builds a DAO for one ERP on top of them,
 * so the same stored rows can be read as Erp.SUBIEKT or as Erp.OPTIMA. The doc helper makes a
 * document-type right with picking on and a chosen create flag.
 */
package pl.com.ixvovo.xmag_common.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto;
import pl.com.ixvovo.xmag_common.server_api.Erp;

/** Rights the server sends for a user, stored in the entity database DbHelper creates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the DAOs only, without the app's start
public class AuthorizationsDaoTest {
    private SQLiteDatabase mDb;
    private DbSettingsProvider mSettings;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The database and the settings provider below use the same file name, auth-test.db.
        mDb = new DbHelper("auth-test.db", context).getWritableDatabase();
        mSettings = new DbSettingsProvider(context, "auth-test.db");
    }

    private AuthorizationsDao dao(int erp) {
        // A new DAO is built on each call, with the article parameters from TowaryParametryDao, so
        // reading under another ERP needs no second save.
        return new AuthorizationsDao(erp, mDb, new TowaryParametryDao(mDb, mSettings).get(), mSettings);
    }

    private static AuthorizationsProto.DocumentTypeAuthorization doc(int type, boolean create) {
        return AuthorizationsProto.DocumentTypeAuthorization.newBuilder()
                .setDocumentType(type).setCreateDocument(create).setPicking(true).build();
    }

    @Test
    public void aNewSaveReplacesTheUsersStoredRights() {
        AuthorizationsDao dao = dao(Erp.SUBIEKT);
        dao.save(AuthorizationsProto.Authorizations.newBuilder().setUser("jan")
                .setCreateArticle(true).addStocks(1).addStocks(2).addDocumentTypes(doc(-4, true)).build());
        // A second save for the same user must replace the first, not merge with it: stock 1 and
        // type -4 are expected to be gone afterwards.
        dao.save(AuthorizationsProto.Authorizations.newBuilder().setUser("jan")
                .setCreateArticle(false).setViewAndEditPrice1(false).setViewPrice1(true).addStocks(3).addDocumentTypes(doc(-3, true)).build());
        dao.save(null); // a server without this order changes nothing

        Authorizations auth = dao.get("jan");
        assertFalse(auth.canCreateArticles());
        assertTrue(auth.canOperateOnStock(3));
        assertFalse(auth.canOperateOnStock(1));
        assertTrue(auth.getDocumentTypeAuth(-3).canCreateDocument());
        assertFalse(auth.getDocumentTypeAuth(-4).canCreateDocument());
        assertFalse(auth.canViewEditPrice1());
        assertTrue(auth.canViewPrice1());
        assertTrue(auth.canViewEditPrice2()); // not sent by the server: the column default
    }

    @Test
    public void assemblyNeedsTheRightsOfThePwAndRwTypesOfTheErp() {
        // -5/-6 are PW/RW in the Subiekt family, 303/304 in Optima
        dao(Erp.SUBIEKT).save(AuthorizationsProto.Authorizations.newBuilder().setUser("jan")
                .addDocumentTypes(doc(-5, true)).addDocumentTypes(doc(-6, false))
                .addDocumentTypes(doc(303, true)).addDocumentTypes(doc(304, true)).build());

        // The type asked for here is the assembly type of the test name; its create right needs
        // both PW and RW types of the ERP. Under Erp.SUBIEKT, -6 was saved with create false, so
        // the result is false. Under Erp.OPTIMA, 303 and 304 both allow creating, so it is true.
        assertFalse(dao(Erp.SUBIEKT).get("jan").getDocumentTypeAuth(-999000001).canCreateDocument());
        assertTrue(dao(Erp.OPTIMA).get("jan").getDocumentTypeAuth(-999000001).canCreateDocument());
    }

    @Test
    public void aUserWithoutStoredRightsGetsTheCompanyPickingRules() {
        ParametersDao params = new ParametersDao();
        // Company parameters written with no rights saved for the user; the defaults read below
        // must follow them.
        params.setBoolean(mDb, ParametersDao.NEW_POSITIONS_IN_PICKING, true);
        params.setBoolean(mDb, ParametersDao.DISABLE_PICKING_QTY_EXCESS, true);
        params.setBoolean(mDb, ParametersDao.SHOW_STOCK_IN_INVENTORY, false);

        Authorizations auth = dao(Erp.OPTIMA).get("ewa");
        // With nothing stored, article and partner creation and work on any stock are granted.
        assertTrue(auth.canCreateArticles() && auth.canCreatePartners() && auth.canOperateOnStock(7));
        DocTypeAuth wz = auth.getDocumentTypeAuth(302);
        assertTrue(wz.canAddPositionsOnPicking());
        // DISABLE_PICKING_QTY_EXCESS set to true shows up here as canExeedTargetQuantity false.
        assertFalse(wz.canExeedTargetQuantity());
        assertTrue(wz.canViewAvailability());
        // Type 302 keeps availability visible, while the inventory type 311 follows
        // SHOW_STOCK_IN_INVENTORY set to false.
        assertFalse(auth.getDocumentTypeAuth(311).canViewAvailability()); // Optima inventory
    }
}
