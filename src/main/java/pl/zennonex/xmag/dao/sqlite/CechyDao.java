/*
 * Keeps item features, each an id and a name, in the cechy_towaru table and caches the whole list
 * in a static SimpleCache shared by all instances. findAll fills the cache from the table on a
 * miss, and findById searches that list. Every write method clears the cache after writing, so the
 * next read sees the new rows. The write methods use a database passed in by the caller.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.SimpleCache;

public class CechyDao {

    public static final String TAG = CechyDao.class.getSimpleName();

    private static SimpleCache<TowaryProto.Towary.Towar.Cecha[]> sCache = new SimpleCache<>(45);
    private static final String QUERY_REPLACE = "REPLACE INTO cechy_towaru (ctw_id, ctw_nazwa) VALUES (?, ?)";

    private Context mContext;
    private String[] S_COLUMNS = {"ctw_id", "ctw_nazwa"};

    public CechyDao(Context context) {
        // Keeps only the application context, so the DAO holds no reference to the caller's
        // Activity.
        mContext = context.getApplicationContext();
    }

    public TowaryProto.Towary.Towar.Cecha[] findAll() {
        TowaryProto.Towary.Towar.Cecha[] towarCecha = sCache.get();
        if (towarCecha == null) {
            SQLiteDatabase readableDatabase = DbHelper.getInstance(mContext).getWritableDatabase();
            Cursor cx = readableDatabase.query("cechy_towaru", S_COLUMNS, null, null, null, null, null);
            // The array is sized from the row count, and each row fills the next slot in cursor
            // order.
            towarCecha = new TowaryProto.Towary.Towar.Cecha[cx.getCount()];

            for (int i = 0; cx.moveToNext(); i++) {
                TowaryProto.Towary.Towar.Cecha cecha = new TowaryProto.Towary.Towar.Cecha();
                cecha.id = cx.getInt(0);
                cecha.nazwa = cx.getString(1);

                towarCecha[i] = cecha;
            }
            cx.close();
            // An empty result is not cached, so every call queries the table again until rows
            // exist.
            if (towarCecha.length > 0) {
                sCache.set(towarCecha);
            }
        }
        return towarCecha;
    }

    /**
     * Searches the findAll list in order and returns null when no feature has that id.
     */
    public TowaryProto.Towary.Towar.Cecha findById(int towarCecha) {
        for (TowaryProto.Towary.Towar.Cecha cechaTabeli : findAll()) {
            if (cechaTabeli.id == towarCecha) {
                return cechaTabeli;
            }
        }
        return null;
    }

    public void save(TowaryProto.Towary.Towar.Cecha[] cechy, SQLiteDatabase sqLiteDatabase) {
        SQLiteStatement statementReplace = sqLiteDatabase.compileStatement(QUERY_REPLACE);

        for (TowaryProto.Towary.Towar.Cecha cecha : cechy) {
            bind(statementReplace, cecha);
            statementReplace.executeInsert();
        }
        statementReplace.close();
        clearCache();
    }

    public void saveIfChanged(TowaryProto.Towary.Towar.Cecha[] cechy, SQLiteDatabase sqLiteDatabase) {
        // A feature counts as unchanged only when both its id and its name match a stored row
        // exactly; otherwise it is replaced.
        SQLiteStatement statementExist = sqLiteDatabase.compileStatement("SELECT COUNT(*) FROM cechy_towaru WHERE ctw_id =? AND ctw_nazwa =?");
        SQLiteStatement statementReplace = sqLiteDatabase.compileStatement(QUERY_REPLACE);

        for (TowaryProto.Towary.Towar.Cecha cecha : cechy) {
            bind(statementExist, cecha);
            if (statementExist.simpleQueryForLong() == 0) {
                bind(statementReplace, cecha);
                statementReplace.executeInsert();
            }
        }
        statementExist.close();
        statementReplace.close();
        clearCache();
    }

    private void bind(SQLiteStatement sqLiteStatementCechy, TowaryProto.Towary.Towar.Cecha cecha) {
        sqLiteStatementCechy.bindLong(1, cecha.id);
        sqLiteStatementCechy.bindString(2, cecha.nazwa);
    }

    public void deleteAll(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.delete("cechy_towaru", null, null);
        clearCache();
    }

    /**
     * Saves and deleteAll call this, so findAll reads the table again after a write.
     */
    public static void clearCache() {
        sCache.clearCache();
    }

}
