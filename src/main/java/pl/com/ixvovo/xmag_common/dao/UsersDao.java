/*
 * Manages user accounts per entity in the users table: it syncs the user list, looks users up by
 * entity name, and checks and sets salted password hashes. A stored hash is the SHA-256 hex digest
 * of password plus salt, followed by the salt itself. verifyPassword therefore takes the salt back
 * out of the stored value and recomputes the digest, while setPassword generates a new random salt
 * each time.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

@Deprecated
public class UsersDao {
	
	private static String[] S_COLUMNS = new String[] {
		"u_name",
		"u_warehouse_id",
		"u_password_hash",
		"u_id"
	};

	/**
	 * Upsert per user: the UPDATE keyed on entity and name runs first, and only when it changes no
	 * row is a new one inserted.
	 */
	public void save(int entityId, List<ControlProto.Uzytkownik> uzytkownicy, SQLiteDatabase db) {
		SQLiteStatement sqlUpdate = db.compileStatement("UPDATE users SET u_warehouse_id=?,u_id=? WHERE u_entity_id=? AND u_name=?");
		SQLiteStatement sqlInsert = db.compileStatement("INSERT INTO users(u_entity_id,u_name,u_warehouse_id,u_id)VALUES(?,?,?,?);");
		for (ControlProto.Uzytkownik uzytkownik : uzytkownicy) {
			sqlUpdate.bindLong(1, uzytkownik.getMagazynId());
			sqlUpdate.bindLong(2, uzytkownik.getIdUzytkownika());
			sqlUpdate.bindLong(3, entityId);
			sqlUpdate.bindString(4, uzytkownik.getNazwa());
			
			if (sqlUpdate.executeUpdateDelete() == 0) {
				sqlInsert.bindLong(1, entityId);
				sqlInsert.bindString(2, uzytkownik.getNazwa());
				sqlInsert.bindLong(3, uzytkownik.getMagazynId());
				sqlInsert.bindLong(4, uzytkownik.getIdUzytkownika());
				sqlInsert.execute();
			}
		}
		sqlUpdate.close();
		sqlInsert.close();
	}

    @Deprecated
	public void initializeTable(long entityId, List<Uzytkownik> uzytkownicy, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		for (Uzytkownik u : uzytkownicy) {
			values.put("u_entity_id", entityId);
			values.put("u_name", u.mNazwa);
			values.put("u_password_hash", u.mHasz);
			values.put("u_warehouse_id", u.mMagazynSgt);
			values.put("u_id", u.mId);
			db.insert("users", null, values);
		}
	}
	
	/**
	 * Joins to entities so the user is found by the entity's name; it returns null when no row
	 * matches.
	 */
	public Uzytkownik getUser(SQLiteDatabase db, String partnerName, String userName) {
		Cursor c = db.query(true, "users INNER JOIN entities ON e_id=u_entity_id",
				S_COLUMNS, "e_name=? AND u_name=?", new String[] { partnerName, userName }, null, null, null, null);
		Uzytkownik u = c.moveToFirst() ? getInstance(c) : null;
		c.close();
		return u;
	}
	
	/**
	 * Recomputes the digest with the salt taken from the stored hash and compares the whole
	 * strings, salt included.
	 */
	public boolean verifyPassword(Uzytkownik u, String password) {
		return u.mHasz.equals(encryptPassword(password, getSalt(u.mHasz)));
	}
	
	private Uzytkownik getInstance(Cursor c) {
		return new Uzytkownik(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3));
	}

	public List<Uzytkownik> getUsers(int entityId, SQLiteDatabase db) {
		List<Uzytkownik> us = new ArrayList<>();
		// Sorted by name ignoring case, unlike the partner-name variant below, which uses the
		// default collation.
		Cursor c = db.rawQuery("SELECT u_name,u_warehouse_id,u_password_hash,u_id FROM users WHERE u_entity_id=? " +
				"ORDER BY u_name COLLATE NOCASE ASC", new String[] { String.valueOf(entityId) });
		if (c.getCount() > 0)
			while (c.moveToNext())
				us.add(new Uzytkownik(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3)));
		
		c.close();
		return us;
	}

	public List<Uzytkownik> getUsers(String partnerName, SQLiteDatabase db) {
		List<Uzytkownik> us = new ArrayList<>();
		Cursor c = db.rawQuery("SELECT u_name,u_warehouse_id,u_password_hash,u_id FROM users INNER JOIN entities ON e_id=u_entity_id " +
				"WHERE e_name=? ORDER BY u_name", new String[] { partnerName });
		if (c.getCount() > 0)
			while (c.moveToNext())
				us.add(new Uzytkownik(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3)));
		
		c.close();
		return us;
	}
	
	/**
	 * A null salt means a new one is generated; the salt is appended after the 64-character digest
	 * so getSalt can recover it.
	 */
	private String encryptPassword(String password, String salt) {
		if (salt == null)
			salt = generateSalt();
		
		return ConversionUtils.sha256(password+salt) + salt;
	}
	
	private String generateSalt() {
		byte[] salt = new byte[32];
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(salt);
		// Base64.DEFAULT output ends with a newline, which becomes part of the salt and is kept by
		// the substring in getSalt.
		return Base64.encodeToString(salt, Base64.DEFAULT);
	}
	
	// the hash is stored as 64 hex chars of SHA-256 followed by the salt
	private String getSalt(String pwHash) {
		return pwHash.substring(64);
	}

	public void setPassword(SQLiteDatabase db, int entityId, String userName, String password) {
		// Each call stores a newly salted hash for the user of the given entity.
		db.execSQL("UPDATE users SET u_password_hash=? WHERE u_name=? AND u_entity_id=?",
				new String[] { encryptPassword(password, null), userName, String.valueOf(entityId) });
	}
}
