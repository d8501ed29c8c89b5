/*
 * Base SQLiteOpenHelper whose writable handles are returned with foreign key enforcement switched
 * off and whose opened databases get write-ahead logging enabled. A failure to enable it is logged
 * rather than thrown. Subclasses add the schema callbacks and deleteDb.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public abstract class EntityDbHelper extends SQLiteOpenHelper {

	protected Context mContext;
	
	public EntityDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}
	
	
	public String getDbPathString(String filename, Context context) {
		return context.getDatabasePath(filename).toString();
	}
	
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// aby wyłączyć foreign keys
		SQLiteDatabase db = super.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys=OFF");
		return db;
	}
	
	
	@Override
	public void onOpen(SQLiteDatabase database) {
		try {
			database.enableWriteAheadLogging();
		}
		catch (Exception ex) {
			Log.e("onOpen", ex.getMessage());
		}
	}
	
	
	public abstract boolean deleteDb();

}
