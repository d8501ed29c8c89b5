/*
 * Remembers, per document type and user name, the warehouses, customer and vendor last chosen.
 * getDDL defines a unique index on that pair, so save's REPLACE overwrites the earlier row for the
 * same pair instead of adding another. get looks up the exact pair and falls back to a fresh
 * UserSelection built from the pair when no row exists, so it never returns null.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.dataobject.db.UserSelection;

/**
 * Provides storage for user's latest selections
 * of warehouse and other documents.
 */
public class UserSelectionDao {
	private SQLiteDatabase mDb;
	private static final String S_TABLE = "user_selection";
	/**
	 * Index positions in this array are shared by getInstance, getValues and getDDL, so reordering
	 * it changes all three.
	 */
	private static final String[] S_COLUMNS = {
		"us_document_type",
		"us_username",
		"us_warehouse1_id",
		"us_warehouse2_id",
		"us_customer_id",
		"us_vendor_id"
	};
	
	public UserSelectionDao(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * Cursor indices follow the S_COLUMNS order because queries pass S_COLUMNS as the projection.
	 */
	private UserSelection getInstance(Cursor c) {
		return new UserSelection(
			c.getInt(0),
			c.getString(1),
			c.getInt(2),
			c.getInt(3),
			c.getInt(4),
			c.getInt(5));
	}
	
	private ContentValues getValues(UserSelection us) {
		ContentValues cv = new ContentValues(6);
		cv.put(S_COLUMNS[0], us.getDocumentType());
		cv.put(S_COLUMNS[1], us.getUsername());
		cv.put(S_COLUMNS[2], us.getWarehouse1Id());
		cv.put(S_COLUMNS[3], us.getWarehouse2Id());
		cv.put(S_COLUMNS[4], us.getCustomerId());
		cv.put(S_COLUMNS[5], us.getVendorId());
		return cv;
	}
	
	public static String[] getDDL() {
		return new String[] {
				"CREATE TABLE " + S_TABLE + " ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ S_COLUMNS[0] + " INTEGER NOT NULL DEFAULT (0),"
						+ S_COLUMNS[1] + " TEXT NOT NULL DEFAULT '',"
						+ S_COLUMNS[2] + " INTEGER NOT NULL DEFAULT (0),"
						+ S_COLUMNS[3] + " INTEGER NOT NULL DEFAULT (0),"
						+ S_COLUMNS[4] + " INTEGER NOT NULL DEFAULT (0),"
						+ S_COLUMNS[5] + " INTEGER NOT NULL DEFAULT (0));",
				"CREATE UNIQUE INDEX ind_uq_user_selection ON " + S_TABLE + " ("
						+ S_COLUMNS[0] + ", " + S_COLUMNS[1] + ");"
		};
	}

	/**
	 * Overloads fill the missing key part with 0 or an empty name. These are matched exactly, not
	 * as wildcards.
	 */
	public UserSelection get() {
		return get(0, "");
	}
	
	public UserSelection get(int documentType) {
		return get(documentType, "");
	}
	
	public UserSelection get(String username) {
		return get(0, username);
	}
	
	public UserSelection get(int documentType, String username) {
		Cursor c = mDb.query(
			S_TABLE,
			S_COLUMNS,
			S_COLUMNS[0]+"=? AND "+S_COLUMNS[1]+"=?",
			new String[] {
					String.valueOf(documentType),
					username
			},
			null, null, null);
		
		UserSelection us = null;
		if (c.moveToNext())
			us = getInstance(c);
		
		c.close();
		
		if (us == null)
			us = new UserSelection(documentType, username);
		
		return us;
	}
	
	/**
	 * REPLACE resolves conflicts on the unique (document type, username) index by removing the old
	 * row, so the _id of that pair changes on each save.
	 */
	public void save(UserSelection us) {
		mDb.replace(S_TABLE, null, getValues(us));
	}
}
