/*
 * Reads and writes groups, each an id and a name, in grupy_towarowe. findAll serves from a
 * SimpleCache created with 30 and queries the table when the cache is empty. The save methods
 * write with REPLACE and do not touch the cache. deleteHoles expects the list sorted by ascending
 * id and removes the rows whose ids fall between or after the listed ones.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

public class GrupyDao {

    public GrupyDao() {
        mCache = new SimpleCache<ArrayList<GrupaTowarowa>>(30);
    }

    private SimpleCache<ArrayList<GrupaTowarowa>> mCache;

    private static final String QUERY_REPLACE = "REPLACE INTO grupy_towarowe(grp_id,grp_nazwa)VALUES(?,?)";

    public ArrayList<GrupaTowarowa> findAll(SQLiteDatabase db) {
        ArrayList<GrupaTowarowa> lista = mCache.get();
        if (lista == null) {
            Cursor cur = db.rawQuery("SELECT grp_id,grp_nazwa FROM grupy_towarowe", null);
            lista = new ArrayList<GrupaTowarowa>(cur.getCount());
            while (cur.moveToNext()) {
                lista.add(new GrupaTowarowa(cur.getInt(0), cur.getString(1)));
            }
            cur.close();
            // An empty result is not cached, so an empty table is queried again on each call.
            if (lista.size() > 0) {
                mCache.set(lista);
            }
        }
        return lista;
    }

    public void save(List<GrupaTowarowa> grupy, SQLiteDatabase db) {
        SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);

        for (GrupaTowarowa grupa : grupy) {
            stm.bindLong(1, grupa.mId);
            stm.bindString(2, grupa.mNazwaGrupy);
            stm.executeInsert();
        }

        stm.close();
    }


    public void saveIfChanged(List<GrupaTowarowa> grupy, SQLiteDatabase db) {
        SQLiteStatement stmCount = db.compileStatement("SELECT COUNT(*) FROM grupy_towarowe WHERE grp_id =? AND grp_nazwa =?");
        SQLiteStatement stmInsert = db.compileStatement(QUERY_REPLACE);

        for (GrupaTowarowa grupa : grupy) {
            stmCount.bindLong(1, grupa.mId);
            stmCount.bindString(2, grupa.mNazwaGrupy);
            // REPLACE runs only when no row has both this id and this name, so unchanged entries
            // cause no write.
            if (stmCount.simpleQueryForLong() == 0) {
                stmInsert.bindLong(1, grupa.mId);
                stmInsert.bindString(2, grupa.mNazwaGrupy);
                stmInsert.executeInsert();
            }
        }

        stmCount.close();
        stmInsert.close();
    }


    /**
     * Example with ids 2, 3, 6: rows 1 to 1 and 4 to 5 are deleted, then every row above 6; an
     * empty list deletes every row with grp_id above 0.
     */
    public int deleteHoles(List<GrupaTowarowa> list, SQLiteDatabase db) {
        SQLiteStatement stm = db.compileStatement("DELETE FROM grupy_towarowe WHERE grp_id BETWEEN ? AND ?");

        int previous = 0;
        int affected = 0;
        for (GrupaTowarowa grupa : list) {
            previous++;
            if (previous < grupa.mId) {
                int idFrom = previous;
                int idTo = grupa.mId - 1;
                stm.bindLong(1, idFrom);
                stm.bindLong(2, idTo);
                affected += stm.executeUpdateDelete();
            }
            previous = grupa.mId;
        }

        // Rows deleted here are not added to the returned count.
        db.execSQL("DELETE FROM grupy_towarowe WHERE grp_id>?", new String[]{String.valueOf(previous)});

        stm.close();
        return affected;
    }

}
