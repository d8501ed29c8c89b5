/*
 * Maps product–feature links in the towar_cecha table to and from proto TowarCecha objects.
 * findByTowar reads one product's links, and saveProperties replaces them from a Towar. The bulk
 * save and saveIfChanged write batches through a compiled REPLACE and can yield to other threads.
 * deleteHoles removes rows whose ids fall in the gaps of an id list. Every writer takes the
 * caller's database, so it can run inside the caller's transaction.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class TowarCechaDao {
    public static final String TAG = TowarCechaDao.class.getSimpleName();
    /**
     * The column order must match the getInt indexes 0 to 2 in findByTowar.
     */
    private String[] S_COLUMNS = new String[]{"twc_id", "twc_id_towaru", "twc_id_cechy"};

    private Context mContext;

    private static final String QUERY_REPLACE = "REPLACE INTO towar_cecha"
            + " (twc_id, twc_id_towaru"
            + ", twc_id_cechy"
            + ") VALUES (?, ?, ?);";

    public TowarCechaDao(Context context) {
        mContext = context.getApplicationContext();
    }

    public TowaryProto.Towary.Towar.TowarCecha[] findByTowar(Towar towar) {
        final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        final Cursor cursor = db.query("towar_cecha",
                S_COLUMNS, "twc_id_towaru=?",
                new String[]{Integer.toString(towar.mIdTowaru)}, null, null, null);
        // The array is sized from the row count and filled in cursor order. With no matching rows
        // it is empty, not null.
        final TowaryProto.Towary.Towar.TowarCecha[] result = new TowaryProto.Towary.Towar.TowarCecha[cursor.getCount()];
        int index = 0;
        TowaryProto.Towary.Towar.TowarCecha towarCecha;
        while (cursor.moveToNext()) {
            towarCecha = new TowaryProto.Towary.Towar.TowarCecha();
            towarCecha.id = cursor.getInt(0);
            towarCecha.idTowaru = cursor.getInt(1);
            towarCecha.idCechy = cursor.getInt(2);
            result[index++] = towarCecha;
        }
        cursor.close();
        return result;
    }

    public void saveProperties(Towar towar, SQLiteDatabase db) {
        // A product id of 0 skips the delete, so existing rows are kept and the new links are
        // added beside them.
        if (towar.mIdTowaru != 0) {
            db.delete("towar_cecha", "twc_id_towaru=?", new String[]{String.valueOf(towar.mIdTowaru)});
        }
        if (towar.mCechy != null && towar.mCechy.length > 0) {
            final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);

            for (TowaryProto.Towary.Towar.TowarCecha towarCecha : towar.mCechy) {
                // Writes the product id into each passed object, which changes the caller's
                // objects.
                towarCecha.idTowaru = towar.mIdTowaru;
                // A feature id of 0 is bound as NULL rather than 0.
                if (towarCecha.id == 0) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, towarCecha.id);
                }
                stmt.bindLong(2, towarCecha.idTowaru);
                stmt.bindLong(3, towarCecha.idCechy);

                stmt.executeInsert();
            }
            stmt.close();
        }
    }

    // Deletes towar_cecha rows whose ids fall between the given ids, and above the last one unless the list is partial without deleteAbove
    public int deleteHoles(TowaryProto.Towary.Towar.TowarCecha[] towarCechy, final int count
            , SQLiteDatabase db, boolean yield, boolean isPartial, boolean deleteAbove, int minId) {
        final SQLiteStatement stmt = db.compileStatement("DELETE FROM towar_cecha"
                + " WHERE " +
                "twc_id BETWEEN ? AND ?"
        );
        // A partial list starts after minId, so the first gap checked begins at minId+1. Example:
        // with minId 10 and ids 12, 13, prevId becomes 11, which is below 12, so row 11 is
        // deleted.
        int prevId = isPartial ? minId : 0;
        int newId;
        int result = 0;
        int yieldCounter = 0;
        for (int i = 0; i < count; i++) {
            final TowaryProto.Towary.Towar.TowarCecha towarCecha = towarCechy[i];
            prevId++;
            newId = towarCecha.id;
            // Only a forward gap deletes anything. A repeated or lower id deletes nothing, but it
            // still resets prevId.
            if (prevId < newId) {
                newId--;
                stmt.bindLong(1, prevId);
                stmt.bindLong(2, newId);
                result += stmt.executeUpdateDelete();
            }
            prevId = towarCecha.id;
            if (yield) {
                // The check fails for counter values 0 to 200, so a yield happens after every 202
                // entries.
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        // With deleteAbove set, rows above the last id are removed even for a partial
        // list. For an empty full list prevId stays 0, so every row above 0 is deleted. The return
        // value does not count these rows.
        if (!isPartial || deleteAbove) {
            final String sql = "DELETE FROM towar_cecha"
                    + " WHERE " +
                    "twc_id > ?";
            db.execSQL(sql, new String[]{String.valueOf(prevId)});
        }

        stmt.close();
        return result;
    }

    /**
     * Unlike saveProperties, this binds the id even when it is 0.
     */
    private void bind(SQLiteStatement stmt, TowaryProto.Towary.Towar.TowarCecha towarCecha) {
        stmt.bindLong(1, towarCecha.id);
        stmt.bindLong(2, towarCecha.idTowaru);
        stmt.bindLong(3, towarCecha.idCechy);
    }

    private void deleteAll(SQLiteDatabase db) {
        db.delete("towar_cecha", null, null);
    }

    public void save(TowaryProto.Towary.Towar.TowarCecha[] towarCechy, int count, SQLiteDatabase db, boolean yield) {
        final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        int yieldCounter = 0;

        for (int i = 0; i < count; i++) {
            bind(stmt, towarCechy[i]);
            stmt.executeInsert();
            if (yield) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        stmt.close();
    }

    /**
     * Counts rows equal in all three columns and writes only when there are none. The table is not
     * emptied first, so unchanged rows are skipped and changed ones are replaced.
     */
    public void saveIfChanged(TowaryProto.Towary.Towar.TowarCecha[] towarCechy, int count, SQLiteDatabase db, boolean yield) {
        final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        int yieldCounter = 0;

        final SQLiteStatement stmtDuplicate = db.compileStatement("SELECT COUNT(*) FROM "
                + "towar_cecha"
                + " WHERE "
                + "twc_id"
                + " =? AND "
                + "twc_id_towaru"
                + " =? AND "
                + "twc_id_cechy"
                + " =?"
        );

        for (int i = 0; i < count; i++) {
            final TowaryProto.Towary.Towar.TowarCecha towarCecha = towarCechy[i];

            bind(stmtDuplicate, towarCecha);
            final long duplicatesAmount = stmtDuplicate.simpleQueryForLong();
            if (duplicatesAmount == 0) {
                bind(stmt, towarCecha);
                stmt.executeInsert();
            }

            if (yield) {
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        stmt.close();
        stmtDuplicate.close();
    }

}
