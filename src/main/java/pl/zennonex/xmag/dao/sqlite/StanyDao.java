/*
 * Stores and reads per-warehouse stock levels in the stany table, keyed by warehouse and product
 * id, with a quantity and an update timestamp. The bulk save writes a batch of proto entries
 * through one compiled REPLACE and stamps them all with a shared timestamp. markOldRecordsAsZero
 * then zeroes every nonzero row older than a given timestamp, so passing the same value to both
 * leaves only that batch's rows nonzero. getStanMagazynu reads one warehouse's row, or sums every
 * warehouse for a product.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.Utilities;
import pl.zennonex.xmag.dataobject.protobuffers.StanyProto;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class StanyDao {
    public static final String TAG = MagazynDao.class.getSimpleName();
    private Context mContext;

    /**
     * REPLACE overwrites a row that clashes on a unique key instead of failing, so saving a level
     * again updates it in place.
     */
    private static final String QUERY_REPLACE = "REPLACE INTO stany"
            + " (sta_magazyn_id, sta_towar_id"
            + ", sta_stan, sta_data_aktualizacji"
            + ") VALUES (?, ?, ?, ?);";

    public StanyDao(Context context) {
        mContext = context.getApplicationContext();
    }

    private void bind(SQLiteStatement stmt, StanyProto.Stany.Stan stan, long now) {
        stmt.bindLong(1, stan.idMagazynu);
        stmt.bindLong(2, stan.idTowaru);
        stmt.bindDouble(3, stan.stan);
        stmt.bindLong(4, now);
    }

    public long getCurrentDate() {
        return Utilities.getCurrentDate().getTime();
    }

    public double getStanMagazynu(int idTowaru, int idMagazynu) {
        double result = 0;

        final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        Cursor cursor;
        // Warehouse id 0 means the total over every warehouse for the product, not a real
        // warehouse.
        if (idMagazynu == 0) {
            final String _Sql = "SELECT SUM(sta_stan"
                    + ") FROM stany"
                    + " WHERE sta_towar_id = ?";
            cursor = db.rawQuery(_Sql, new String[]{String.valueOf(idTowaru)});
        } else {
            final String _Sql = "SELECT sta_stan"
                    + " FROM stany"
                    + " WHERE sta_towar_id"
                    + " =? AND sta_magazyn_id"
                    + " =?";
            cursor = db.rawQuery(_Sql, new String[]{String.valueOf(idTowaru), String.valueOf(idMagazynu)});
        }
        // If no row matches, the result stays 0.
        if (cursor.moveToFirst()) {
            result = cursor.getDouble(0);
        }
        cursor.close();
        return result;
    }

    /**
     * The caller supplies the database and owns any transaction. Only the first count entries of
     * stany are written, each stamped with now.
     */
    public void save(StanyProto.Stany.Stan[] stany, int count, SQLiteDatabase db
            , boolean yield, long now) {
        final SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
        int yieldCounter = 0;
        for (int i = 0; i < count; i++) {
            bind(stmt, stany[i], now);
            stmt.executeInsert();
            if (yield) {
                // Because of the post-increment, the check fails while the counter is 0 to 200, so
                // other threads get the database after every 202 rows.
                if (yieldCounter++ > 200) {
                    db.yieldIfContendedSafely();
                    yieldCounter = 0;
                }
            }
        }
        stmt.close();
    }

    /**
     * Rows whose timestamp equals updateTimestamp are kept, because the comparison is strict.
     */
    public void markOldRecordsAsZero(long updateTimestamp) {
        DbHelper.getInstance(mContext)
                .getWritableDatabase()
                .execSQL("UPDATE stany"
                                + " SET sta_stan = 0"
                                + " WHERE sta_data_aktualizacji < ?"
                                + " AND sta_stan <> 0"
                        , new String[]{String.valueOf(updateTimestamp)});
    }

    /**
     * Writes a single level stamped with the current time from getCurrentDate.
     */
    public void save(int idTowaru, int idMagazynu, double stan) {
        final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);

        stmt.bindLong(1, idMagazynu);
        stmt.bindLong(2, idTowaru);
        stmt.bindDouble(3, stan);
        stmt.bindLong(4, getCurrentDate());

        stmt.executeInsert();
        stmt.close();
    }

}
