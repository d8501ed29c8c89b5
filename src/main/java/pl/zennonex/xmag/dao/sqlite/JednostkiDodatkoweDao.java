/*
 * Stores and reads the extra units of measure kept per product in the jm_dodatkowe table, each row
 * holding a product id, unit id, name and conversion factor. Rows are written either from a
 * product object, which first wipes that product's existing units, or in bulk from protobuf
 * arrays, optionally skipping rows that already match exactly. deleteHoles walks a received array
 * ordered by unit id and removes rows whose ids fall between or after the received ones. Write
 * methods use the caller's database, so transactions stay with the caller, while FindByTowar opens
 * the shared helper's database itself.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class JednostkiDodatkoweDao {
    public static final String TAG = JednostkiDodatkoweDao.class.getSimpleName();

    /**
     * Every write path shares this REPLACE, so a conflicting insert overwrites the existing row
     * instead of aborting.
     */
    private static final String QUERY_REPLACE =
            "REPLACE INTO jm_dodatkowe (jmd_towar_id, jmd_id, jmd_nazwa, jmd_przelicznik) VALUES (?, ?, ?, ?);";

    private static final String WHERE_ID_SGT = "jmd_towar_id=?";

    /**
     * Order matters: instantiate reads these columns by position 0 to 3.
     */
    private String[] S_COLUMNS = {
            "jmd_towar_id", "jmd_id",
            "jmd_nazwa", "jmd_przelicznik"
    };

    private Context mContext;

    public JednostkiDodatkoweDao(Context context) {
        mContext = context.getApplicationContext();
    }

    public void saveUnits(Towar item, SQLiteDatabase db) {
        // A zero product id skips the delete; a nonzero id with a null unit list still clears that
        // product's units before returning.
        if (item.mIdTowaru != 0) {
            db.delete("jm_dodatkowe", WHERE_ID_SGT, new String[]{String.valueOf(item.mIdTowaru)});
        }

        if (item.mJednostkiDodatkowe == null) {
            return;
        }

        SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        for (JednostkaDodatkowa jednostka : item.mJednostkiDodatkowe) {
            // The unit object is updated in place, so it carries its product id after saving.
            jednostka.mIdTowaru = item.mIdTowaru;
            stmt.bindLong(1, jednostka.mIdTowaru);
            // A zero unit id is bound as NULL rather than stored as 0.
            if (jednostka.mId == 0) {
                stmt.bindNull(2);
            } else {
                stmt.bindLong(2, jednostka.mId);
            }
            stmt.bindString(3, jednostka.mNazwa);
            stmt.bindDouble(4, jednostka.mPrzelicznik);
            stmt.executeInsert();
        }
        stmt.close();
    }

    public void Save(TowaryProto.Towary.Towar.JmDodatkowa[] jmDodatkowe, int count, SQLiteDatabase db, boolean yieldEnabled) {
        SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        int counter = 0; // if yieldEnabled, yield every 200 records
        for (int i = 0; i < count; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jmd = jmDodatkowe[i];
            stmt.bindLong(1, jmd.idTowaru);
            stmt.bindLong(2, jmd.id);
            stmt.bindString(3, jmd.nazwa);
            stmt.bindDouble(4, jmd.przelicznik);
            stmt.executeInsert();
            if (yieldEnabled) {
                // Post-increment means the first yield comes on the 202nd record (counter 201 >
                // 200), then once every 202 records after each reset.
                if (counter++ > 200) {
                    db.yieldIfContendedSafely();
                    counter = 0;
                }
            }
        }
        stmt.close();
    }

    public void saveIfChanged(TowaryProto.Towary.Towar.JmDodatkowa[] jmDodatkowe, int count, SQLiteDatabase db, boolean yieldEnabled) {
        SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        SQLiteStatement stmtCount = db.compileStatement("SELECT COUNT(*) FROM jm_dodatkowe " +
                "WHERE jmd_towar_id =? AND jmd_id =? AND jmd_nazwa =? AND jmd_przelicznik =?");
        int counter = 0; // if yieldEnabled, yield every 200 records
        for (int i = 0; i < count; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jmd = jmDodatkowe[i];
            stmtCount.bindLong(1, jmd.idTowaru);
            stmtCount.bindLong(2, jmd.id);
            stmtCount.bindString(3, jmd.nazwa);
            stmtCount.bindDouble(4, jmd.przelicznik);
            // All four columns must match exactly, the double factor included; only a record with
            // no identical row is written, so unchanged data causes no write.
            if (stmtCount.simpleQueryForLong() == 0) {
                stmt.bindLong(1, jmd.idTowaru);
                stmt.bindLong(2, jmd.id);
                stmt.bindString(3, jmd.nazwa);
                stmt.bindDouble(4, jmd.przelicznik);
                stmt.executeInsert();
            }
            // Every checked record counts toward the yield, written or not.
            if (yieldEnabled && counter++ > 200) {
                    db.yieldIfContendedSafely();
                    counter = 0;
            }
        }
        stmt.close();
        stmtCount.close();
    }

    public ArrayList<JednostkaDodatkowa> FindByTowar(int idTowaru) {
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        final Cursor cursor = db.query("jm_dodatkowe", S_COLUMNS, WHERE_ID_SGT,
                new String[]{String.valueOf(idTowaru)}, null, null, null);

        // The cursor count only sizes the list; an unknown product gives an empty list, never
        // null.
        final ArrayList<JednostkaDodatkowa> ret = new ArrayList<JednostkaDodatkowa>(cursor.getCount());
        int i = 0;
        while (cursor.moveToNext()) {
            ret.add(i++, instantiate(cursor));
        }
        cursor.close();
        return ret;
    }

    private JednostkaDodatkowa instantiate(Cursor cursor) {
        return new JednostkaDodatkowa(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getDouble(3));
    }

    /**
     * Deletes records whose jmd_id falls into gaps between the received ids.
     *
     * @param jm list of SGT that, hopefully, is sorted by jmd_id
     * @param db SQLiteDatabase
     * @param yieldIfContended periodically yields the transaction if the database is contended
     * @param updateMode start searching for holes after lastReceivedId; records above the last id are kept unless partialMode
     * @param partialMode delete records above the last received jmd_id even in updateMode
     * @return number of rows deleted from holes
     */
    public int deleteHoles(TowaryProto.Towary.Towar.JmDodatkowa[] jm, int jmCount, SQLiteDatabase db, boolean yieldIfContended, boolean updateMode, boolean partialMode, int lastReceivedId) {
        SQLiteStatement stmt = db.compileStatement("DELETE FROM jm_dodatkowe WHERE jmd_id BETWEEN ? AND ?");
        // In update mode the scan starts just above lastReceivedId, so ids up to it are never
        // treated as holes.
        int counter = updateMode ? lastReceivedId : 0;
        int rowCounter = 0; // rows deleted
        int yieldCounter = 0;
        for (int i = 0; i < jmCount; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jmd = jm[i];
            // Example from 0 with ids 1, 2, 5: counter becomes 1 and 2 with no gap, then 3 < 5
            // deletes 3 to 4 and counter jumps to 5. An id at or below counter deletes nothing and
            // moves counter to that id.
            if (++counter < jmd.id) { // hole found
                int lastId = jmd.id - 1;
                stmt.bindLong(1, counter);
                stmt.bindLong(2, lastId);
                // The delete filters only on jmd_id, so matching rows of every product are
                // removed.
                rowCounter += stmt.executeUpdateDelete();
            }
            counter = jmd.id;
            if (yieldIfContended) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }

        // Here counter is the last received id, or the start value for empty input, so a full run
        // over an empty array deletes every row with jmd_id above 0.
        if (!updateMode || partialMode) {
            String query = "DELETE FROM jm_dodatkowe WHERE jmd_id > ?";
            db.execSQL(query, new String[]{String.valueOf(counter)});
        }

        stmt.close();
        return rowCounter;
    }
}
