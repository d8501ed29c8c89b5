/*
 * Reads and writes single string settings in the konfiguracja table keyed by an integer, each call
 * getting the shared helper's database and closing its statement or cursor before returning.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.dbaccess.DbHelper;

public class KonfiguracjaDao {
    private Context mContext;
    private final String[] mSelectionColumns = {"cfg_value"};

    public KonfiguracjaDao(Context context) {
        mContext = context;
    }

    public void set(int key, String value){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        SQLiteStatement stmt = db.compileStatement("REPLACE INTO konfiguracja" +
                " (cfg_key, cfg_value)"
                + " VALUES (?, ?)");
        stmt.bindLong(1, key);
        // Android's bindString rejects null, so value must be non-null.
        stmt.bindString(2, value);
        stmt.executeInsert();
        stmt.close();
    }

    public String get(int key){
        SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();

        final Cursor cursor = db.rawQuery("SELECT cfg_value" +
                " FROM konfiguracja" +
                " WHERE cfg_key" +
                " = ?", new String[]{String.valueOf(key)});
        String ret = null;
        // A missing key yields null; if several rows match, only the first is read.
        if (cursor.moveToFirst()){
            ret = cursor.getString(0);
        }
        cursor.close();
        return ret;
    }
}
