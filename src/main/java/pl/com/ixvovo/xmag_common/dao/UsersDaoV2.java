/*
 * Stores and reads app users in the uzytkownicy table of an SQLite database passed into each call,
 * keeping each user's name, warehouse number, id and a salted password hash. Users come in either
 * as Uzytkownik objects copied as they are or as ControlProto messages merged by name. They are
 * read back one at a time or as a sorted list. A password is hashed with a fresh random salt that
 * is appended to the digest, so checking it later takes the salt back out of the stored value and
 * hashes again.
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

public class UsersDaoV2 {

  /**
   * Order matters: getInstance reads these by position as name, warehouse, hash, id.
   */
  private static String[] S_COLUMNS = {
      "uzt_nazwa",
      "uzt_magazyn",
      "uzt_hash",
      "uzt_id",
      };

  public void initializeTable(List<Uzytkownik> users, SQLiteDatabase db) {
    // One ContentValues is reused, and every pass overwrites all four keys, so no value carries
    // over from the previous user.
    ContentValues values = new ContentValues();
    for (Uzytkownik user : users) {
      values.put("uzt_nazwa", user.mNazwa);
      values.put("uzt_hash", user.mHasz);
      values.put("uzt_magazyn", user.mMagazynSgt);
      values.put("uzt_id", user.mId);
      db.insert("uzytkownicy", null, values);
    }
  }

  public Uzytkownik getUser(SQLiteDatabase db, String username) {
    Cursor check = db.query(true,"uzytkownicy",S_COLUMNS,
        "uzt_nazwa=?",
        new String[]{username},
        null,null,null,null);
    // Yields null when no row has that name; if several match, only the first is used.
    Uzytkownik uzytkownik = check.moveToFirst() ? getInstance(check) : null;
    check.close();
    return uzytkownik;
  }

  public boolean verifyPassword(Uzytkownik uzytkownik, String password) {
    // the stored value is a 64-character hex digest followed by the salt
    String salt = getSalt(uzytkownik.mHasz);
    // The password matches only if hashing it with the same salt rebuilds the whole stored string.
    return uzytkownik.mHasz.equals(encryptPassword(password, salt));
  }

  public void setPassword(SQLiteDatabase db, String username, String password) {
    // A new salt is drawn on each call, so setting the same password twice stores two different
    // values; an unknown name updates nothing.
    String args[] = new String[]{encryptPassword(password, null), username};
    db.execSQL("UPDATE uzytkownicy SET uzt_hash=? WHERE uzt_nazwa=?", args);
  }

  private Uzytkownik getInstance(Cursor cursor) {
    return new Uzytkownik(
        cursor.getString(0),
        cursor.getInt(1),
        cursor.getString(2),
        cursor.getInt(3));
  }

  public List<Uzytkownik> getUsers(SQLiteDatabase db) {
    List<Uzytkownik> users = new ArrayList<>();
    Cursor floats = db.rawQuery(
        "SELECT uzt_nazwa,uzt_magazyn,uzt_hash,uzt_id FROM uzytkownicy ORDER BY uzt_nazwa COLLATE NOCASE ASC",
        null);
    if (floats.getCount() > 0) {
      while (floats.moveToNext()) {
        users.add(new Uzytkownik(
            floats.getString(0),
            floats.getInt(1),
            floats.getString(2),
            floats.getInt(3)
        ));
      }
    }
    floats.close();
    return users;
  }

  private String encryptPassword(String raw, String saltProvided) {
    String salt = saltProvided == null ? generateSalt() : saltProvided;
    // The salt is appended after the digest, which is where getSalt later cuts it from.
    return ConversionUtils.sha256(raw + salt) + salt;
  }

  private String generateSalt() {
    byte[] random = new byte[32];
    new SecureRandom().nextBytes(random);
    return Base64.encodeToString(random, Base64.DEFAULT);
  }

  private String getSalt(String raw) {
    return raw.substring(64);
  }


  public void save(List<ControlProto.Uzytkownik> uzytkownicy, SQLiteDatabase db) {
    SQLiteStatement update = db.compileStatement(
        "UPDATE uzytkownicy SET uzt_magazyn=?,uzt_id=? WHERE uzt_nazwa=?");
    SQLiteStatement insert = db.compileStatement(
        "INSERT INTO uzytkownicy(uzt_nazwa,uzt_magazyn,uzt_id)VALUES(?,?,?);");
    for (ControlProto.Uzytkownik uzt : uzytkownicy) {
      update.bindLong(1, uzt.getMagazynId());
      update.bindLong(2, uzt.getIdUzytkownika());
      update.bindString(3, uzt.getNazwa());
      // A row count of zero means no user has this name yet, so it is inserted; existing rows keep
      // their password hash, and the insert sets none.
      if (update.executeUpdateDelete() == 0) {
        insert.bindString(1, uzt.getNazwa());
        insert.bindLong(2, uzt.getMagazynId());
        insert.bindLong(3, uzt.getIdUzytkownika());
        insert.execute();
      }
    }
    update.close();
    insert.close();
  }

}
