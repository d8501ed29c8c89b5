/*
 * Keeps a local table of document categories in step with a list from the server and hands it back
 * to callers. saveAll replaces every row with the given protobuf entries and then clears the
 * in-memory cache, so the next getAll reads the table again instead of returning a list held from
 * before the save.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.KategoriaDok;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

public class KategorieDokumentuDao {
  private static final String TABLE = "kategorie_dokumentu";
  private SimpleCache<ArrayList<KategoriaDok>> mCache = new SimpleCache<>(60);

  private String[] getAllColumns() {
    return new String[] { "katd_id", "katd_typ_dok", "katd_nazwa" };
  }

  private static final String Q_REPLACE = "REPLACE INTO " + TABLE +
      "(katd_id,katd_typ_dok,katd_nazwa)" +
      "VALUES(?,?,?);";

  /**
   * Parameter indexes follow the column order in Q_REPLACE: id, document type, name.
   */
  private void bind(final SQLiteStatement stmt, final DokumentyProto.KategoriaDokumentu k) {
    stmt.bindLong(1, k.getId());
    stmt.bindLong(2, k.getTypDokumentu());
    stmt.bindString(3, k.getNazwa());
  }

  public void saveAll(List<DokumentyProto.KategoriaDokumentu> kategorie, SQLiteDatabase db) {
    SQLiteStatement stmt = db.compileStatement(Q_REPLACE);
    db.delete(TABLE, null, null);
    for(DokumentyProto.KategoriaDokumentu k : kategorie) {
      bind(stmt, k);
      stmt.executeInsert();
    }
    stmt.close();
    mCache.clearCache();
  }

  public ArrayList<KategoriaDok> getAll(SQLiteDatabase db) {
    ArrayList<KategoriaDok> out = mCache.get();
    if(out == null) {
      Cursor c = db.query(TABLE, getAllColumns(), null, null, null, null, null);
      out = new ArrayList<>(c.getCount());
      while (c.moveToNext()) {
        out.add(new KategoriaDok(c.getInt(0), c.getInt(1), c.getString(2)));
      }
      c.close();
      // An empty result is not cached, so while the table has no rows every call queries it again.
      if(out.size() > 0) {
        mCache.set(out);
      }
    }
    return out;
  }
}
