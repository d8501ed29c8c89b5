/*
 * Base class for dictionary tables that are read as a whole list and held in a SimpleCache.
 * Subclasses supply the query, the mapping from row to object, the insert statement and its
 * binding. getAll returns the cached list or reads the table through getCursor and getInstance.
 * replaceAll empties the table, refills it through the insert statement and clears the cache so
 * the next getAll reads the table again.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.protobuf.GeneratedMessageLite;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.util.SimpleCache;

public abstract class CachedDictionary<ObjectType, ProtoType extends GeneratedMessageLite> {
	private final SimpleCache<ArrayList<ObjectType>> mCache;
	private final String mTableName;

	public CachedDictionary(int cacheNumberOfRecords, String tableName) {
		mCache = new SimpleCache<ArrayList<ObjectType>>(cacheNumberOfRecords);
		mTableName = tableName;
	}

	public abstract Cursor getCursor(SQLiteDatabase db);

	public abstract ObjectType getInstance(Cursor c);

	public abstract SQLiteStatement getInsertStatement(SQLiteDatabase db);

	public abstract void bindInsertStatement(SQLiteStatement statement, ProtoType source);

	public ArrayList<ObjectType> getAll(SQLiteDatabase db) {
		ArrayList<ObjectType> list = mCache.get();

		if (list == null) {
			Cursor c = getCursor(db);
			list = new ArrayList<ObjectType>(c.getCount());
			while (c.moveToNext()) {
				list.add(getInstance(c));
			}

			c.close();
			// An empty result is not cached, so an empty table is queried again on every call.
			if (list.size() > 0) {
				mCache.set(list);
			}
		}
		return list;
	}

	public void replaceAll(List<ProtoType> list, SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + mTableName);

		SQLiteStatement st = getInsertStatement(db);

		for (ProtoType value : list) {
			bindInsertStatement(st, value);
			st.executeInsert();
		}
		st.close();

		mCache.clearCache();
	}
}
