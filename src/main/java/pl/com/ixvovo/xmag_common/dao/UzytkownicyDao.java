/*
 * Reads every row of the uzytkownicy table into Uzytkownik objects, in whatever order the database
 * returns them.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;

@Deprecated
public class UzytkownicyDao {

  private static String[] S_COLUMNS = {
      "uzt_nazwa",
      "uzt_magazyn",
      "uzt_hash",
      "uzt_id",
      "uzt_magazyn1",
      "uzt_magazyn2"
  };

  public List<Uzytkownik> getAll(SQLiteDatabase db) {
    List<Uzytkownik> uzytkownicy = new ArrayList<>();
    Cursor cursor = db.query("uzytkownicy",
        S_COLUMNS, null, null, null, null, null, null);
    while (cursor.moveToNext()) {
      uzytkownicy.add(getInstance(cursor));
    }
    cursor.close();
    return uzytkownicy;
  }

  /**
   * Six columns are fetched but only the first four reach the object: name, warehouse, hash and
   * id; uzt_magazyn1 and uzt_magazyn2 are read and dropped.
   */
  private Uzytkownik getInstance(Cursor cursor) {
    return new Uzytkownik(
        cursor.getString(0),
        cursor.getInt(1),
        cursor.getString(2),
        cursor.getInt(3));
  }
}
