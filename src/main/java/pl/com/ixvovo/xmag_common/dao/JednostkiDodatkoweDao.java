/*
 * Keeps additional units per Towar id in jm_dodatkowe as Towar id, unit id, name and conversion
 * factor. saveUnits replaces every unit of one Towar object. Save and saveIfChanged bulk-write
 * protobuf units and can yield the transaction every couple hundred rows. deleteHoles prunes unit
 * ids that are missing from a sorted list, and findByTowar reads the units of one Towar back.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class JednostkiDodatkoweDao {

    public static final String TAG = "JednostkiDodatkoweDao";

    public void saveUnits(Towar item, SQLiteDatabase db) {
        // Old units are deleted before the null check, so an item with a null unit list ends up
        // with no units; an id of 0 skips the delete but still inserts with Towar id 0.
        if (item.mIdTowaru != 0) {
            deleteAll(item.mIdTowaru, db);
        }
        if (item.mJednostkiDodatkowe == null) {
            return;
        }

        final String QUERY_REPLACE = "REPLACE INTO jm_dodatkowe(jmd_towar_id,jmd_id,jmd_nazwa,jmd_przelicznik)VALUES(?,?,?,?);";
        SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);
        for (JednostkaDodatkowa jm : item.mJednostkiDodatkowe) {
            // Each unit is given the item's id, changing the objects in the caller's list.
            jm.mIdTowaru = item.mIdTowaru;
            stm.bindLong(1, jm.mIdTowaru);
            if (jm.mId == 0) {
                // An id of 0 is stored as NULL rather than 0.
                stm.bindNull(2);
            } else {
                stm.bindLong(2, jm.mId);
            }
            stm.bindString(3, jm.mNazwa);
            stm.bindDouble(4, jm.mPrzelicznik.doubleValue());
            stm.executeInsert();
        }
        stm.close();
    }

    public void deleteAll(int idTowaru, SQLiteDatabase db) {
        db.delete("jm_dodatkowe", WHERE_ID_SGT, new String[]{String.valueOf(idTowaru)});
    }

    /**
     * Only the first count items are written, so count must not exceed the list size.
     */
    public void Save(List<TowaryProto.Towary.Towar.JmDodatkowa> items, int count, SQLiteDatabase db, boolean yieldIfContendedSafely) {
        final String QUERY_REPLACE = "REPLACE INTO jm_dodatkowe(jmd_towar_id,jmd_id,jmd_nazwa,jmd_przelicznik)VALUES(?,?,?,?);";
        SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);

        int akumulator = 0;
        for (int i = 0; i < count; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jm = items.get(i);

            stm.bindLong(1, jm.getIdTowaru());
            stm.bindLong(2, jm.getId());
            stm.bindString(3, jm.getNazwa());
            stm.bindDouble(4, jm.getPrzelicznik());
            stm.executeInsert();

            //TODO: profil - czy wpływa znacząco na wydajność
            if (yieldIfContendedSafely) {
                // Because of the post-increment the first yield comes on the 202nd row, after
                // which the counter restarts at 0, so yields follow every 202 rows.
                if (akumulator++ > 200) {
                    // Lets other threads use the database when the caller holds a transaction.
                    db.yieldIfContendedSafely();
                    akumulator = 0;
                }
            }
        }

        stm.close();
    }


    /**
     * Takes an array instead of a list; a unit is written only if no row equals it in all four
     * columns, and the factor is compared as an exact double.
     */
    public void saveIfChanged(TowaryProto.Towary.Towar.JmDodatkowa[] items, int count, SQLiteDatabase db, boolean yieldIfContendedSafely) {
        SQLiteStatement stmInsert = db.compileStatement("REPLACE INTO jm_dodatkowe(jmd_towar_id,jmd_id,jmd_nazwa,jmd_przelicznik)VALUES(?,?,?,?);");
        SQLiteStatement stmCount = db.compileStatement("SELECT COUNT(*) FROM jm_dodatkowe WHERE jmd_towar_id =? AND jmd_id =? AND jmd_nazwa =? AND jmd_przelicznik =?");

        int akumulator = 0;
        for (int i = 0; i < count; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jm = items[i];

            stmCount.bindLong(1, jm.getIdTowaru());
            stmCount.bindLong(2, jm.getId());
            stmCount.bindString(3, jm.getNazwa());
            stmCount.bindDouble(4, jm.getPrzelicznik());

            if (stmCount.simpleQueryForLong() == 0) {
                stmInsert.bindLong(1, jm.getIdTowaru());
                stmInsert.bindLong(2, jm.getId());
                stmInsert.bindString(3, jm.getNazwa());
                stmInsert.bindDouble(4, jm.getPrzelicznik());
                stmInsert.executeInsert();
            }

            //TODO: profil - czy wpływa znacząco na wydajność
            if (yieldIfContendedSafely) {
                if (akumulator++ > 200) {
                    db.yieldIfContendedSafely();
                    akumulator = 0;
                }
            }
        }

        stmInsert.close();
        stmCount.close();
    }


    /**
     * The column order must match the indexes read in instantiate.
     */
    private String[] S_COLUMNS = new String[]{"jmd_towar_id", "jmd_id", "jmd_nazwa", "jmd_przelicznik"};
    private static final String WHERE_ID_SGT = "jmd_towar_id=?";

    /**
     * Returns an empty list when the Towar has no units; the entries follow cursor order.
     */
    public ArrayList<JednostkaDodatkowa> findByTowar(int idTowaru, SQLiteDatabase db) {
        Cursor cursor = db.query("jm_dodatkowe", S_COLUMNS, WHERE_ID_SGT, new String[]{String.valueOf(idTowaru)}, null, null, null);
        ArrayList<JednostkaDodatkowa> list = new ArrayList<JednostkaDodatkowa>(cursor.getCount());
        int i = 0;
        while (cursor.moveToNext()) {
            list.add(i++, instantiate(cursor));
        }
        cursor.close();
        return list;
    }


    private JednostkaDodatkowa instantiate(Cursor cursor) {
        return new JednostkaDodatkowa(
                cursor.getInt(0), // jmd_towar_id
                cursor.getInt(1), // jmd_id
                cursor.getString(2), // jmd_nazwa
                cursor.getDouble(3) // jmd_przelicznik
        );
    }


    /**
     * Kasuje te JM dodatkowe, które nie mają odpowiedników na przekazanych listach.
     */
    public int deleteHoles(final List<TowaryProto.Towary.Towar.JmDodatkowa> list, final int count, final SQLiteDatabase db, final boolean yieldIfContendedSafely,
                           final boolean keepPrevious, final boolean deleteTail, final int previousId) {
        // The ranges match jmd_id alone, so deletes hit units of every Towar id, not just those in
        // the list.
        SQLiteStatement stm = db.compileStatement("DELETE FROM jm_dodatkowe WHERE jmd_id BETWEEN ? AND ?");

        int result = 0;

        // keepPrevious lets batches continue: passing the last id of the previous batch avoids
        // deleting the range before this batch's first id.
        int previous = keepPrevious ? previousId : 0;

        int akumulator = 0;
        for (int i = 0; i < count; i++) {
            TowaryProto.Towary.Towar.JmDodatkowa jm = list.get(i);

            previous++;
            // Example with previousId 10 and ids 11 and 14: 11 leaves no gap, then rows 12 to 13
            // are deleted.
            if (previous < jm.getId()) {
                int idFrom = previous;
                int idTo = jm.getId() - 1;

                stm.bindLong(1, idFrom);
                stm.bindLong(2, idTo);
                result += stm.executeUpdateDelete();
            }

            previous = jm.getId();

            //TODO: profil - czy wpływa znacząco na wydajność
            if (yieldIfContendedSafely) {
                if (akumulator++ > 200) {
                    db.yieldIfContendedSafely();
                    akumulator = 0;
                }
            }
        }

        // The tail delete runs for a single call, or only when deleteTail is set during batching,
        // so it can be left to the last batch.
        if (!keepPrevious || deleteTail) {
            db.execSQL("DELETE FROM jm_dodatkowe WHERE jmd_id>?", new String[]{String.valueOf(previous)});
        }
        stm.close();

        // The count covers range deletes only, not the tail.
        return result;
    }

}
