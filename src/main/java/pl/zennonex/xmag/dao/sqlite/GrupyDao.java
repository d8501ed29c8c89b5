/*
 * Stores product groups in the "grupy_towarowe" table and keeps the full list in a static cache
 * shared by all instances. findAll fills the cache from the database. The write methods go
 * straight to the table without touching the cache, and clearCache drops it so the next findAll
 * reads the table again. deleteHoles trims the table down to the ids in an incoming list.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.SimpleCache;

public class GrupyDao
{
	private Context mContext;
	private static final String QUERY_REPLACE = "REPLACE INTO " + "grupy_towarowe"
			+ " (grp_id, grp_nazwa) VALUES (?, ?)";

	private static SimpleCache<ArrayList<GrupaTowarowa>> sCache = new SimpleCache<>(30);

	public GrupyDao(Context context) {
		mContext = context;

	}

	public static void clearCache() {
		sCache.clearCache();
	}

	public ArrayList<GrupaTowarowa> findAll() {
		ArrayList<GrupaTowarowa> list = sCache.get();
		if (null == list) {
			SQLiteDatabase db = DbHelper.getInstance(mContext)
					.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT grp_id, grp_nazwa FROM "
					+ "grupy_towarowe", null);
			list = new ArrayList<GrupaTowarowa>(
					c.getCount());
			while (c.moveToNext()) {
				list.add(new GrupaTowarowa(c.getInt(0), c.getString(1)));
			}
			c.close();

			// An empty result is not cached, so findAll queries the table again on every call
			// until some groups exist.
			if (list.size() > 0) {
				sCache.set(list);
			}
		}

		return list;
	}

	public void save(List<GrupaTowarowa> list, SQLiteDatabase db) {
		SQLiteStatement stm = db.compileStatement(QUERY_REPLACE);
		for (GrupaTowarowa g : list) {
			stm.bindLong(1, g.mId);
			stm.bindString(2, g.mNazwaGrupy);
			stm.executeInsert();
		}
		stm.close();
	}


	/**
	 * Writes only groups whose exact id and name pair is absent, so new and renamed groups are
	 * replaced and unchanged ones are left alone.
	 */
	public void saveIfChanged(List<GrupaTowarowa> list, SQLiteDatabase db) {
        String queryIfExists = "SELECT COUNT(*) FROM " + "grupy_towarowe" +
                " WHERE grp_id =? AND grp_nazwa =?";
        SQLiteStatement stmCheck = db.compileStatement(queryIfExists);
        SQLiteStatement stmInsert = db.compileStatement(QUERY_REPLACE);
		for (GrupaTowarowa g : list) {
            stmCheck.bindLong(1, g.mId);
            stmCheck.bindString(2, g.mNazwaGrupy);
            if(stmCheck.simpleQueryForLong() == 0) {
                stmInsert.bindLong(1, g.mId);
                stmInsert.bindString(2, g.mNazwaGrupy);
                stmInsert.executeInsert();
            }
		}
        stmCheck.close();
        stmInsert.close();
	}

    /**
     * Expects the list sorted by ascending id. It deletes each gap between consecutive ids and
     * then every id above the last one; for ids 1, 2 and 5 it removes 3 to 4 and everything above
     * 5. The returned count covers only the gap deletes. An empty list removes every group with an
     * id above 0.
     */
    public int deleteHoles(List<GrupaTowarowa> list, SQLiteDatabase db) {
        //delete holes between groups
        SQLiteStatement stm = db.compileStatement("DELETE FROM " + "grupy_towarowe"
                    + " WHERE grp_id BETWEEN ? AND ?");
        int lowerBound = 0;
        int upperBound;
        int count = 0;
        for (final GrupaTowarowa grupa : list) {
            ++lowerBound;
            if (lowerBound < grupa.mId){
                upperBound = grupa.mId-1;
                stm.bindLong(1, lowerBound);
                stm.bindLong(2, upperBound);
                count += stm.executeUpdateDelete();
            }
            lowerBound = grupa.mId;
        }
        //delete groups higher than the ones coming in the input list
        db.execSQL("DELETE FROM " + "grupy_towarowe" + " WHERE grp_id > ?",
                new String[]{String.valueOf(lowerBound)});
        stm.close();
        return count;
    }
}
