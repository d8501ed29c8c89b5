/*
 * Keeps the VAT rate list in the stawki_vat table. Both save methods empty the table and rewrite
 * it from a list. deleteHoles removes rows whose ids are missing from an id-ordered list, and
 * getStawki reads the active rates through a static cache shared by every instance. None of the
 * write methods here clear that cache, so clearCache must be called before getStawki can show new
 * rows while a list is cached.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.StawkaVat;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.SimpleCache;

public class StawkiVatDao {

    private Context mContext;

    /**
     * Static, so one cached list serves every instance of this class.
     */
    private static SimpleCache<ArrayList<StawkaVat>> sCache = new SimpleCache<ArrayList<StawkaVat>>(60);

    public StawkiVatDao(Context context) {
        mContext = context.getApplicationContext();
    }

    private static final String QUERY_REPLACE = "REPLACE INTO stawki_vat"
            + " (vat_id, vat_symbol"
            + ", vat_nazwa, vat_stawka"
            + ") VALUES (?, ?, ?, ?);";

    /**
     * The name column gets stawkaVat.toString() rather than a field of the object.
     */
    private void bind(SQLiteStatement stmt, StawkaVat stawkaVat) {
        stmt.bindLong(1, stawkaVat.mId);
        stmt.bindString(2, stawkaVat.mSymbol);
        stmt.bindString(3, stawkaVat.toString());
        stmt.bindDouble(4, stawkaVat.mStawka);
    }

    public void save(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
        final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);

        // Emptying the table before the inserts leaves it holding exactly the given list.
        db.delete("stawki_vat", null, null);
        for (StawkaVat stawka : stawki) {
            bind(stmt, stawka);
            stmt.executeInsert();
        }
        stmt.close();
    }

    public void saveIfChanged(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
        final SQLiteStatement stmtDuplicate = db.compileStatement("SELECT COUNT(*) FROM "
                + "stawki_vat"
                + " WHERE "
                + "vat_id"
                + " =? AND "
                + "vat_symbol"
                + " =? AND "
                + "vat_nazwa"
                + " =? AND "
                + "vat_stawka"
                + " =?"
        );

        final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);

        // The table is emptied first, so the count only finds rows inserted earlier in this loop.
        // An identical entry that repeats in the list is therefore written once.
        db.delete("stawki_vat", null, null);
        for (StawkaVat stawka : stawki) {

            bind(stmtDuplicate, stawka);
            final long count = stmtDuplicate.simpleQueryForLong();
            if (count == 0) {
                bind(stmt, stawka);
                stmt.executeInsert();
            }
        }
        stmtDuplicate.close();
        stmt.close();
    }

    /**
     * Gaps are found between consecutive entries, so only a list in ascending id order gives every
     * gap. Example: with ids 1, 2, 5, prevId becomes 3 at id 5, so rows 3 to 4 are deleted and
     * prevId becomes 5. The return value counts only these gap rows.
     */
    public int deleteHoles(ArrayList<StawkaVat> stawki, SQLiteDatabase db) {
        final SQLiteStatement stmt = db.compileStatement("DELETE FROM stawki_vat WHERE vat_id BETWEEN ? AND ?");
        int prevId = 0;
        int result = 0;
        int newId;

        for (StawkaVat stawka : stawki) {

            prevId++;
            newId = stawka.mId;
            if (prevId < newId) {
                newId--;
                stmt.bindLong(1, prevId);
                stmt.bindLong(2, newId);
                result += stmt.executeUpdateDelete();
            }
            prevId = stawka.mId;
        }
        // Rows above the last id are removed too and are not counted. With an empty list prevId
        // stays 0, so every positive id is deleted.
        db.execSQL("DELETE FROM stawki_vat WHERE vat_id > ?", new String[]{String.valueOf(prevId)});

        stmt.close();
        return result;
    }

    public ArrayList<StawkaVat> getStawki() {
        ArrayList<StawkaVat> result = sCache.get();
        if (result == null) {
            final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
            final Cursor cursor = db.query(
                    "stawki_vat",
                    getAllColumns(),
                    "vat_aktywna = '1'",
                    null, null, null, null

            );
            // The list is sized from the cursor's row count before it is filled.
            result = new ArrayList<StawkaVat>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(
                        new StawkaVat(
                                cursor.getInt(0)
                                , cursor.getString(1)
                                , cursor.getString(2)
                                , cursor.getDouble(3)
                        )
                );
            }
            cursor.close();
            // An empty result is not cached, so the next call queries the table again.
            if (result.size() > 0) {
                sCache.set(result);
            }
        }
        return result;
    }

    private String[] getAllColumns() {
        return new String[]{
                "vat_id",
                "vat_symbol",
                "vat_nazwa",
                "vat_stawka"};
    }

    public static void clearCache() {
        sCache.clearCache();
    }
}
