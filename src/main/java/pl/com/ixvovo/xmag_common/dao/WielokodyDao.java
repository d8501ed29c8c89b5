/*
 * Keeps extra barcodes for products in the wielokody table, each tied to a product id and a unit
 * with its conversion factor. Codes are read per product, with the factor looked up from the
 * product's additional units, or written for one product after its old ones are wiped. They can
 * also be written in bulk from TowaryProto messages. The bulk methods take an array or list with a
 * count n and process only the first n items; when asked, they yield the database every 202 rows
 * so other threads can get in during a long transaction. deleteHoles removes rows whose ids are
 * absent from sorted incoming data.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.Wielokod;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class WielokodyDao {

  public static final String TAG = "WielokodyDao";

  private String[] S_COLUMNS = {
      "wielokody._id",
      "wie_towar_id",
      "wie_id",
      "wie_ean",
      "wie_jm",
      "wie_przelicznik"
  };

  /**
   * Codes come back sorted by EAN, with column positions following S_COLUMNS, so index 4 is the
   * unit name.
   */
  public ArrayList<Wielokod> FindByTowar(int towarId, List<JednostkaDodatkowa> jednostki, SQLiteDatabase db) {
    Cursor floats = db.query("wielokody", S_COLUMNS,
        "wie_towar_id=?",
        new String[]{Integer.toString(towarId)},
        null, null, "wie_ean");
    ArrayList<Wielokod> result = new ArrayList<>(floats.getCount());
    while (floats.moveToNext()) {
      String jm = floats.getString(4);
      // conversion factor of the matching additional unit, 1 for the base unit or an unknown one
      double przelicznik = 1.0;
      if (!jm.isEmpty()) {
        // The first unit with an equal name wins; for example, a code in unit KRT whose unit has
        // factor 12 gets 12.0.
        for (JednostkaDodatkowa jednostka : jednostki) {
          if (jednostka.mNazwa.equals(jm)) {
            przelicznik = jednostka.mPrzelicznik.doubleValue();
            break;
          }
        }
      }
      result.add(new Wielokod(floats.getInt(0), floats.getInt(1), floats.getInt(2),
          floats.getString(3), jm, przelicznik));
    }
    floats.close();
    return result;
  }

  public void deleteAll(int towarId, SQLiteDatabase db) {
    db.delete("wielokody", "wie_towar_id=?",
        new String[]{String.valueOf(towarId)});
  }

  public void saveCodes(Towar towar, SQLiteDatabase db) {
    // Old codes are wiped only for a non-zero product id; with id 0 the new rows are only added.
    if (towar.mIdTowaru != 0) deleteAll(towar.mIdTowaru, db);
    if (towar.mKodyDodatkowe != null) {
      SQLiteStatement statement = db.compileStatement(QUERY_REPLACE);
      for (Wielokod dod : towar.mKodyDodatkowe) {
        dod.mIdTowaru = towar.mIdTowaru;
        statement.bindLong(1, dod.mIdTowaru);
        // A code id of 0 is written as NULL, not as 0.
        if (dod.mIdKodu == 0) statement.bindNull(2);
        else statement.bindLong(2, dod.mIdKodu);
        statement.bindString(3, dod.mEanDod);
        statement.bindString(4, dod.mJm);
        statement.bindDouble(5, dod.mPrzelicznik.doubleValue());
        // The new row id is stored back into the code object; executeInsert returns -1 if the row
        // could not be written.
        dod.mPid = (int) statement.executeInsert();
      }
      statement.close();
    }
  }

  /**
   * REPLACE removes any row that clashes under a uniqueness constraint before inserting, so
   * rewriting an existing code does not fail.
   */
  private static final String QUERY_REPLACE = "REPLACE INTO wielokody(wie_towar_id,wie_id,wie_ean,wie_jm,wie_przelicznik)VALUES(?,?,?,?,?);";

  /**
   * Deletes codes whose ids fall into the gaps between consecutive ids of the given sorted data.
   */
  public int deleteHoles(TowaryProto.Towary.Towar.Wielokod[] data, int n, SQLiteDatabase db,
                         boolean fOften, boolean fFull, boolean cont, int idFirst) {
    int counter = 0;
    SQLiteStatement check = db.compileStatement(
        "DELETE FROM wielokody WHERE wie_id BETWEEN ? AND ?");
    // With fFull the scan resumes after the given id; otherwise it starts from 0, so ids below the
    // first incoming one are cleared too.
    idFirst = fFull ? idFirst : 0;
    int i = 0;
    for (int j = 0; j < n; j++) {
      TowaryProto.Towary.Towar.Wielokod wielokod = data[j];
      idFirst++;
      // idFirst is now one past the previous id; for example, previous 5 and current 9 deletes ids
      // 6 to 8, while consecutive ids delete nothing.
      if (idFirst < wielokod.getId()) {
        int idLast = wielokod.getId();
        check.bindLong(1, idFirst);
        check.bindLong(2, idLast - 1);
        counter += check.executeUpdateDelete();
      }
      idFirst = wielokod.getId();
      // Because of the post-increment, this fires on every 202nd row.
      if (fOften && i++ > 200) {
        db.yieldIfContendedSafely();
        i = 0;
      }
    }
    // Skipped only when fFull is set and cont is not; rows removed here are not added to the
    // returned count.
    if (!fFull || cont) {
      db.execSQL("DELETE FROM wielokody WHERE wie_id>?",
          new String[]{String.valueOf(idFirst)});
    }
    check.close();
    return counter;
  }

  /**
   * Parameter order matches both QUERY_REPLACE and the exact-match SELECT in saveIfChanged, so one
   * binder serves both.
   */
  private void bind(SQLiteStatement st, TowaryProto.Towary.Towar.Wielokod w) {
    st.bindLong(1, w.getIdTowaru());
    st.bindLong(2, w.getId());
    st.bindString(3, w.getEan());
    st.bindString(4, w.getJm());
    st.bindDouble(5, w.getPrzelicznik());
  }

  public void insertCodes(List<TowaryProto.Towary.Towar.Wielokod> list, int n,
                          SQLiteDatabase db, boolean fOften) {
    SQLiteStatement st = db.compileStatement(QUERY_REPLACE);
    int i = 0;
    // Every item is written whether or not it changed.
    for (int j = 0; j < n; j++) {
      bind(st, list.get(j));
      st.executeInsert();
      if (fOften && i++ > 200) {
        db.yieldIfContendedSafely();
        i = 0;
      }
    }
    st.close();
  }

  public void saveIfChanged(TowaryProto.Towary.Towar.Wielokod[] data, int n, SQLiteDatabase db, boolean often) {
    SQLiteStatement insert = db.compileStatement(QUERY_REPLACE);
    SQLiteStatement check = db.compileStatement("SELECT COUNT(*) FROM wielokody " +
        "WHERE wie_towar_id=? AND wie_id=? AND wie_ean=? AND wie_jm=? AND wie_przelicznik=?");
    int i = 0;
    for (int j = 0; j < n; j++) {
      TowaryProto.Towary.Towar.Wielokod w = data[j];
      bind(check, w);
      // A code is rewritten only if no row matches all five fields exactly, factor included, so
      // unchanged rows are left untouched.
      if (check.simpleQueryForLong() == 0) {
        bind(insert, w);
        insert.executeInsert();
      }
      if (often && i++ > 200) {
        db.yieldIfContendedSafely();
        i = 0;
      }
    }
    insert.close();
    check.close();
  }

}
