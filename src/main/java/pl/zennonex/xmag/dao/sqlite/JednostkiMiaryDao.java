/*
 * Keeps the unit-of-measure names from the jednostki_miary table, serving reads from a static
 * cache shared by all instances. findAll fills the cache on a miss, and addIfNotExist inserts an
 * unknown name and then clears the cache so the next read reloads it. The bulk save and deleteAll
 * work on a caller-supplied database and leave the cache as it is.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.SimpleCache;

public class JednostkiMiaryDao {
    private Context mContext;

    private static SimpleCache<ArrayList<String>> sCache;

    static  {
        sCache = new SimpleCache<>(30);
    }

    public JednostkiMiaryDao(Context context) {
        this.mContext = context;
    }

    public ArrayList<String> findAll(){
        ArrayList<String> list = sCache.get();

        if (list == null){
            SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
            Cursor c = db.rawQuery("SELECT jmi_nazwa FROM jednostki_miary", null);
            list = new ArrayList<>(c.getCount());
            while(c.moveToNext()){
                list.add(c.getString(0));
            }
            c.close();
            // An empty result is not cached, so an empty table is queried again on every call.
            if (list.size() > 0){
                sCache.set(list);
            }
        }
        return list;
    }

    /**
     * Names are written with REPLACE one at a time through a single compiled statement; the cache
     * is not touched here.
     */
    public void save(List<String> jm,SQLiteDatabase db)
    {
        SQLiteStatement insertStmt;
        String INSERT = "REPLACE INTO jednostki_miary (jmi_nazwa) VALUES (?)";

        insertStmt = db.compileStatement(INSERT);
        for (String item: jm){
            insertStmt.bindString(1, item);
            insertStmt.executeInsert();
        }
        insertStmt.close();
    }

    public void addIfNotExist(String name)
    {
        boolean contains = false;

        // Null and empty names return at once without reading or writing the database.
        if (name == null || name.isEmpty() ){
            return;
        }

        ArrayList<String> list = findAll();

        // Exact, case-sensitive match against the cached or freshly loaded names.
        for (String item : list){
            if (name.equals(item)){
                contains = true;
                break;
            }
        }

        // The cached list returned by findAll is cleared after the new name is stored.
        if (!contains){
            SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
            SQLiteStatement insertStmt;
            String INSERT = "REPLACE INTO jednostki_miary (jmi_nazwa) VALUES (?)";

            insertStmt = db.compileStatement(INSERT);

            insertStmt.bindString(1, name);
            insertStmt.executeInsert();
            insertStmt.close();
            clearCache();
        }
    }

    public static ArrayList<String> convertProtoArray(TowaryProto.Towary.Towar.Jednostka[] list){
        ArrayList<String> jednostki = new ArrayList<>();
        for (int i=0; i < list.length; i++){
            // Index i always equals the current size here, so this appends in array order.
            jednostki.add(i, list[i].nazwa);
        }

        return jednostki;
    }

    public void deleteAll(SQLiteDatabase db){
        db.delete("jednostki_miary", null, null);
    }

    public static void clearCache(){
        sCache.clearCache();
    }
}
