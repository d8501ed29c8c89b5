/*
 * Keeps the magazyny table in SQLite: FindAll reads every row sorted by symbol into Magazyn
 * objects and holds the list in a static SimpleCache shared by all instances, and findMagazyn
 * searches that list. save, saveIfChanged and deleteHoles run on the caller's database and leave
 * the cache as it is, so FindAll and findMagazyn go on serving the cached list until clearCache is
 * called or the cache drops it.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.SimpleCache;

public class MagazynDao {

    public static final String TAG = MagazynDao.class.getSimpleName();

    private String[] S_COLUMNS = {
          "mag_id",
          "mag_symbol",
          "mag_nazwa"};

    private Context mContext;

    private static final String QUERY_REPLACE =
            "REPLACE INTO magazyny ("+
                    "mag_id, "+
                    "mag_symbol, "+
                    "mag_nazwa"+
                    ") VALUES (?, ?, ?)";

    private static SimpleCache<ArrayList<Magazyn>> sCache = new SimpleCache<>(30);

    private void bind(SQLiteStatement statement, Magazyn magazyn){
        statement.bindLong(1, magazyn.mId);
        statement.bindString(2, magazyn.mSymbol);
        statement.bindString(3, magazyn.mNazwa);
    }

    public static void clearCache() {
        sCache.clearCache();
    }


    public MagazynDao(Context context) {
        mContext = context.getApplicationContext();
    }

    public ArrayList<Magazyn> FindAll() {
        ArrayList<Magazyn> list = sCache.get();
        // Only a non-empty result is cached, so an empty table is queried again on every call.
        if (list == null) {
            DbHelper dbHelper = DbHelper.getInstance(mContext);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor c = db.query("magazyny", S_COLUMNS, null, null, null, null, "mag_symbol");
            list = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                Magazyn mag = new Magazyn(
                        c.getInt(0), // id
                        c.getString(1), // symbol
                        c.getString(2)); // nazwa
                list.add(mag);
            }
            c.close();
            if (list.size() > 0)
                sCache.set(list);
        }
        return list;
    }

    /**
     * Rebinds and reuses one compiled REPLACE statement for every warehouse in the list.
     */
    public void save(ArrayList<Magazyn> magazyny, SQLiteDatabase db) {
        SQLiteStatement replaceStatement = db.compileStatement(QUERY_REPLACE);
        for (Magazyn mag : magazyny ){
            bind(replaceStatement, mag);
            replaceStatement.executeInsert();
        }
        replaceStatement.close();
    }

    public void saveIfChanged(ArrayList<Magazyn> magazyny, SQLiteDatabase db) {
        // Counts rows equal in all three columns; 0 means the warehouse is new or changed, and
        // only then is it replaced.
        SQLiteStatement existsStatement = db.compileStatement("SELECT COUNT(*) FROM magazyny "+
                "WHERE mag_id =? AND mag_symbol =? AND mag_nazwa =?");
        SQLiteStatement replaceStatement = db.compileStatement(QUERY_REPLACE);
        for (Magazyn mag : magazyny ){
            bind(existsStatement, mag);
            if (existsStatement.simpleQueryForLong() == 0) {
                bind(replaceStatement, mag);
                replaceStatement.executeInsert();
            }
        }
        existsStatement.close();
        replaceStatement.close();
    }

    /**
     * Same gap removal as for partners without yielding: expects ascending ids, e.g. 2, 3, 6
     * deletes 1, then 4 to 5, then everything above 6; the returned count leaves out that last
     * delete.
     */
    public int deleteHoles(ArrayList<Magazyn> magazyny, SQLiteDatabase db) {
        int lastIdSgt = 0;
        int deleted = 0;
        SQLiteStatement deleteRange = db.compileStatement("DELETE FROM magazyny WHERE mag_id"+
                " BETWEEN ? AND ?");
        for (Magazyn mag : magazyny ){
            lastIdSgt++;
            if (lastIdSgt < mag.mId) {
                deleteRange.bindLong(1, lastIdSgt);
                deleteRange.bindLong(2, mag.mId - 1);
                deleted += deleteRange.executeUpdateDelete();
            }
            lastIdSgt = mag.mId;
        }
        db.execSQL("DELETE FROM magazyny WHERE mag_id > ?", new String[]{String.valueOf(lastIdSgt)});
        deleteRange.close();
        return deleted;
    }

    /**
     * Metoda zwraca magazyn o podanym ID lub null, jeśli takiego magazynu nie ma
     */
    public Magazyn findMagazyn(int magazynId){
        // Linear scan over FindAll, so it uses the cached list when present and fills it
        // otherwise.
        for (Magazyn mag :
                FindAll()) {
            if (mag.mId == magazynId)
                return mag;
        }
        return null;
    }


}
