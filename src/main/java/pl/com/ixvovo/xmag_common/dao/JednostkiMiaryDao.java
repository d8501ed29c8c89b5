/*
 * Holds unit-of-measure names in jednostki_miary, one jmi_nazwa per row. findAll caches a
 * non-empty list in a SimpleCache created with 30. addIfNotExist checks that list, inserts a
 * missing name and then clears the cache, while save and deleteAll write without clearing it.
 * convertProtoArray turns protobuf units into the plain names that save takes.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

public class JednostkiMiaryDao {

    public JednostkiMiaryDao() {
        mCache = new SimpleCache<ArrayList<String>>(30);
    }

    private SimpleCache<ArrayList<String>> mCache;

    public ArrayList<String> findAll(SQLiteDatabase db) {
        ArrayList<String> lista = mCache.get();
        if (lista == null) {
            Cursor cur = db.rawQuery("SELECT jmi_nazwa FROM jednostki_miary", null);
            lista = new ArrayList<String>(cur.getCount());
            while (cur.moveToNext()) {
                lista.add(cur.getString(0));
            }
            cur.close();
            // An empty result is not cached, so the table is queried again next time.
            if (lista.size() > 0) {
                mCache.set(lista);
            }
        }
        return lista;
    }

    public void save(List<String> items, SQLiteDatabase db) {
        final String QUERY_REPLACE = "REPLACE INTO jednostki_miary(jmi_nazwa)VALUES(?)";
        SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);

        for (String nazwa : items) {
            stm.bindString(1, nazwa);
            stm.executeInsert();
        }

        stm.close();
    }

    /**
     * Null or empty names are ignored. The check uses findAll, which may return the cached list,
     * so the cache is cleared after the insert below.
     */
    public void addIfNotExist(String jm, SQLiteDatabase db) {
        if (jm == null || jm.isEmpty()) {
            return;
        }

        ArrayList<String> jednostki = findAll(db);

        for (String s : jednostki) {
            // Comparison is exact and case-sensitive, so "szt" and "SZT" are kept as separate
            // entries.
            if (jm.equals(s)) {
                return;
            }
        }

        final String QUERY_REPLACE = "REPLACE INTO jednostki_miary(jmi_nazwa)VALUES(?)";
        SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);
        stm.bindString(1, jm);
        stm.executeInsert();
        stm.close();
        mCache.clearCache();
    }


    public static ArrayList<String> convertProtoArray(List<TowaryProto.Towary.Towar.Jednostka> jednostki) {
        ArrayList<String> result = new ArrayList<String>();
        for (TowaryProto.Towary.Towar.Jednostka jednostka : jednostki) {
            result.add(jednostka.getNazwa());
        }
        return result;
    }

    public void deleteAll(SQLiteDatabase db) {
        // Removes every row; the cache is left as it was, so findAll can still return a list
        // cached earlier.
        db.delete("jednostki_miary", null, null);
    }

}
