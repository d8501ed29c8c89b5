/*
 * Stores partners in the kontrahenci table, both rows sent from the server and rows created on the
 * device, which get negative ids. Server lists arrive as protobuf entries and go through one
 * compiled REPLACE statement: for every entry, only for entries whose stored values differ, or by
 * deleting the ids a sorted list skips. Local partners are inserted with the next free negative
 * id, checked for symbol or tax-number clashes, and later renumbered by updateIdSgt, which also
 * moves references in dokumenty. Rows become Kontrahent objects by reading columns by position in
 * S_COLUMNS order.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.protobuf.KontrahenciProto;
import pl.com.ixvovo.xmag_common.util.CursorUtils;

public class KontrahentDao {
  public static final String TABLE = "kontrahenci";

  private interface WHERE {
    String PARTNER_ID_EQ = "kon_id=?";
    String PARTNER_IS_LOCAL = "kon_id<0";
    String DOCUMENT_PARTNER_ID_EQ = "dok_kontrahent_id=?";
  }

  /**
   * Placeholders follow the order of QUERY_REPLACE (id, symbol, name, type, tax number, town,
   * street, postal code), so one bind method fills both statements; a count of 0 means no row
   * holds exactly these values.
   */
  private static final String QUERY_EXISTS = "SELECT COUNT(*) FROM " + TABLE + " WHERE " + WHERE.PARTNER_ID_EQ +
      " AND kon_symbol =? AND kon_nazwa=? AND kon_typ=? AND kon_nip=? AND kon_miejscowosc=? AND kon_ulica=? AND kon_kod_pocztowy=?";
  public static final String TAG = "KontrahentDao";

  /**
   * Gives -2 when the table is empty or holds only positive ids, otherwise one below the smallest
   * id; e.g. ids {-2, 5} give -3 and {3, 7} give -2.
   */
  private static final String QUERY_GET_NEW_NEGATIVE_ID = "SELECT(CASE WHEN MIN(kon_id)>0 OR COUNT(*)==0 THEN -2 ELSE MIN(kon_id)-1 END) FROM " + TABLE;

  private static final String QUERY_LOCALLY_CREATED_PARTNER_COUNT = "SELECT COUNT(*) FROM kontrahenci WHERE kon_id<0";

  private static final String QUERY_DELETE_RANGE = "DELETE FROM " + TABLE + " WHERE kon_id BETWEEN ? AND ?";
  private static final String QUERY_REPLACE = "REPLACE INTO " + TABLE +
      "(kon_id,kon_symbol,kon_nazwa,kon_typ,kon_nip,kon_miejscowosc,kon_ulica,kon_kod_pocztowy)" +
      "VALUES(?,?,?,?,?,?,?,?);";
  private static final String UPDATE_PARTNER_ID = "UPDATE " + TABLE +
      " SET kon_id=?" +
    " WHERE " + WHERE.PARTNER_ID_EQ;

  private static final String UPDATE_PARTNER_ID_IN_DOCUMENTS = "UPDATE dokumenty SET dok_kontrahent_id=?" +
      " WHERE " + WHERE.DOCUMENT_PARTNER_ID_EQ;

  /**
   * The filters for types 1 and 2 also admit type 0; getCursor wraps each in parentheses so its OR
   * does not mix with the AND that follows.
   */
  private String WHERE_UNIWERSALNI = "kon_typ=0";
  private String WHERE_DOSTAWCY = "kon_typ=1 OR " + WHERE_UNIWERSALNI;
  private String WHERE_ODBIORCY = "kon_typ=2 OR " + WHERE_UNIWERSALNI;
  private String[] S_COLUMNS = new String[] {
      "kon_id",
      "kon_symbol",
      "kon_nazwa",
      "kon_typ",
      "kon_nip",
      "kon_miejscowosc",
      "kon_ulica",
      "kon_kod_pocztowy"};

  private ContentValues GetAllContentValues(Kontrahent kontrahent) {
    ContentValues r = new ContentValues();
    r.put("kon_id", kontrahent.mIdSgt);
    r.put("kon_symbol", kontrahent.mSymbol);
    r.put("kon_nazwa", kontrahent.mNazwa);
    r.put("kon_typ", kontrahent.mTyp);
    r.put("kon_nip", kontrahent.mNip);
    r.put("kon_miejscowosc", kontrahent.mMiejscowosc);
    r.put("kon_ulica", kontrahent.mUlica);
    r.put("kon_kod_pocztowy", kontrahent.mKodPocztowy);

    return r;
  }

  public int Update(Kontrahent kontrahent, SQLiteDatabase db) {
    return db.update(TABLE, GetAllContentValues(kontrahent), "kon_id=? ", new String[] { String.valueOf(kontrahent.mIdSgt) });
  }

  /**
   * An id of 0 is replaced by a new negative id written into the passed object, so the caller sees
   * the assigned id afterwards.
   */
  public long Insert(Kontrahent kontrahent, SQLiteDatabase db) {
    if(kontrahent.mIdSgt == 0) {
      kontrahent.mIdSgt = (int) getIdForNewPartner(db);
    }
    return db.insertWithOnConflict(TABLE, null, GetAllContentValues(kontrahent), SQLiteDatabase.CONFLICT_NONE);
  }

  private long getIdForNewPartner(SQLiteDatabase db) {
    SQLiteStatement q = db.compileStatement(QUERY_GET_NEW_NEGATIVE_ID);
    long id = (int) q.simpleQueryForLong();
    q.close();
    return id;
  }

  public Kontrahent findByIdSgt(int idSgt, SQLiteDatabase db) {
    Cursor c = db.query(true, TABLE, S_COLUMNS, "kon_id=? ", new String[] { String.valueOf(idSgt) }, null, null, null, null);
    Kontrahent out = c.moveToFirst() ? getInstance(c) : null;
    c.close();

    return out;
  }

  public Kontrahent findBySymbol(String symbolSgt, SQLiteDatabase db) {
    Cursor c = db.query(true, TABLE, S_COLUMNS, "kon_symbol=? ", new String[]{ symbolSgt }, null, null, null, null);
    Kontrahent out = c.moveToFirst() ? getInstance(c) : null;
    c.close();

    return out;
  }

  public boolean delete(int idSgt, SQLiteDatabase db) {
    return db.delete(TABLE, WHERE.PARTNER_ID_EQ, new String[] { String.valueOf(idSgt) }) > 0;
  }

  public ArrayList<Kontrahent> findLocallyCreatedOrModifiedPartners(SQLiteDatabase db) {
    Cursor c = db.query(TABLE, S_COLUMNS, WHERE.PARTNER_IS_LOCAL, null, null, null, null);
    ArrayList<Kontrahent> partners = new ArrayList<>(c.getCount());
    while(c.moveToNext()) {
      partners.add(getInstance(c));
    }
    c.close();

    return partners;
  }

  public enum PartnerConflictAttribute {
    TAX_NUMBER, SYMBOL
  }

  /**
   * Symbol is checked first, so a partner clashing on both is reported as SYMBOL; null means no
   * other row clashes.
   */
  public Pair<Kontrahent, PartnerConflictAttribute> findConflictingPartner(Kontrahent localPartner, SQLiteDatabase db) {
    Kontrahent serverPartner = findConflictingPartnerBySymbol(localPartner, db);
    if(serverPartner != null) {
      return new Pair<>(serverPartner, PartnerConflictAttribute.SYMBOL);
    }

    serverPartner = findConflictingPartnerByTaxNumber(localPartner, db);
    if(serverPartner != null) {
      return new Pair<>(serverPartner, PartnerConflictAttribute.TAX_NUMBER);
    }

    return null;
  }

  private Kontrahent findConflictingPartnerByTaxNumber(Kontrahent localPartner, SQLiteDatabase db) {
    final String taxNumber = localPartner.getCleanedTaxNumber();
    if(taxNumber.isEmpty()) {
      return null;
    }

    // Stored tax numbers are compared with spaces and hyphens removed, and kon_id<> keeps the
    // partner's own row from matching itself.
    Cursor c = db.query(TABLE, S_COLUMNS, "REPLACE(REPLACE(kon_nip,' ',''),'-','')=? AND kon_id<>?", new String[] { taxNumber, String.valueOf(localPartner.mIdSgt) }, null, null, null);

    Kontrahent out = c.moveToFirst() ? getInstance(c) : null;
    c.close();

    return out;
  }

  private Kontrahent findConflictingPartnerBySymbol(Kontrahent localPartner, SQLiteDatabase db) {
    Cursor c = db.query(TABLE, S_COLUMNS, "kon_symbol=? AND kon_id<>?", new String[] { localPartner.mSymbol, String.valueOf(localPartner.mIdSgt) }, null, null, null);

    Kontrahent out = c.moveToFirst() ? getInstance(c) : null;
    c.close();

    return out;
  }

  public ArrayList<Kontrahent> FindByPhraseAndType(String prompt, int type, SQLiteDatabase db) {
    ArrayList<Kontrahent> list = new ArrayList<>();

    Cursor c = getCursor(prompt, type, db);

    while (c.moveToNext()) {
      list.add(getInstance(c));
    }

    c.close();

    return list;
  }

  private Kontrahent getInstance(Cursor c) {
    return new Kontrahent(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
  }

  public ArrayList<Kontrahent> findAll(SQLiteDatabase db) {
    ArrayList<Kontrahent> list = new ArrayList<>();

    Cursor c = getCursor(db);

    while (c.moveToNext()) {
      list.add(getInstance(c));
    }

    c.close();

    return list;
  }

  /**
   * A null partner is ignored; otherwise the id decides between insert and update.
   */
  public void save(Kontrahent kontrahent, SQLiteDatabase db) {
    if(kontrahent != null) {
      Kontrahent existing = findByIdSgt(kontrahent.mIdSgt, db);
      if (existing == null) {
        Insert(kontrahent, db);
      } else {
        Update(kontrahent, db);
      }
    }
  }

  private void bind(SQLiteStatement stmt, final KontrahenciProto.Kontrahenci.Kontrahent k) {
    stmt.bindLong(1, k.getId());
    stmt.bindString(2, k.getSymbol());
    stmt.bindString(3, k.getNazwa());
    stmt.bindLong(4, k.getTyp());
    stmt.bindString(5, k.getNip());
    stmt.bindString(6, k.getMiejscowosc());
    stmt.bindString(7, k.getUlica());
    stmt.bindString(8, k.getKodPocztowy());
  }

  public void save(List<KontrahenciProto.Kontrahenci.Kontrahent> kontrahenci, int count, SQLiteDatabase db, boolean yield) {
    SQLiteStatement stmt = db.compileStatement(QUERY_REPLACE);
    int yieldCounter = 0;
    for(int i = 0; i < count;i++) {
      bind(stmt, kontrahenci.get(i));
      stmt.executeInsert();

      if(yield) {
        // The counter is tested before it grows, so the first yield comes on the 202nd row and
        // then every 202 rows, letting other threads use the database in between.
        if(yieldCounter++ > 200) {
          db.yieldIfContendedSafely();
          yieldCounter = 0;
        }
      }
    }
    stmt.close();
  }

  public void saveIfChanged(KontrahenciProto.Kontrahenci.Kontrahent[] kontrahenci, int count, SQLiteDatabase db, boolean yield) {
    SQLiteStatement stmt = db.compileStatement(QUERY_EXISTS);
    SQLiteStatement stmtReplace = db.compileStatement(QUERY_REPLACE);

    int yieldCounter = 0;
    for(int i = 0; i < count; i++) {
      KontrahenciProto.Kontrahenci.Kontrahent k = kontrahenci[i];
      bind(stmt, k);
      // Only entries with no identical stored row are rewritten.
      if(stmt.simpleQueryForLong() == 0) {
        bind(stmtReplace, k);
        stmtReplace.executeInsert();
      }

      if(yield) {
        if(yieldCounter++ > 200) {
          db.yieldIfContendedSafely();
          yieldCounter = 0;
        }
      }
    }

    stmt.close();
    stmtReplace.close();
  }

  /**
   * Expects entries sorted by ascending id. Deletes stored ids between consecutive entries and all
   * ids above the last one; with positive entry ids, ids of 0 and below stay, since lastId starts
   * at 0. Example: ids 1, 4, 5 delete 2 to 3, then everything above 5. The returned count covers
   * only the gap deletions, not the final one; with count 0 every positive id is deleted.
   */
  public int deleteHoles(KontrahenciProto.Kontrahenci.Kontrahent[] kontrahenci, int count, SQLiteDatabase db, boolean yield) {
    int skippedCount = 0;
    SQLiteStatement stmt = db.compileStatement(QUERY_DELETE_RANGE);
    int lastId = 0;
    int yieldCounter = 0;
    for(int i = 0; i < count;i++) {
      KontrahenciProto.Kontrahenci.Kontrahent k = kontrahenci[i];
      // The pre-increment makes lastId the id expected next; only a larger entry id leaves a gap.
      if((++lastId) < k.getId()) {
        int toId = k.getId()-1;
        stmt.bindLong(1, lastId);
        stmt.bindLong(2, toId);
        skippedCount += stmt.executeUpdateDelete();
      }
      lastId = k.getId();

      if(yield) {
        if(yieldCounter++ > 200) {
          db.yieldIfContendedSafely();
          yieldCounter = 0;
        }
      }
    }

    db.execSQL("DELETE FROM " + TABLE + " WHERE kon_id>?", new String[] { String.valueOf(lastId) });
    stmt.close();
    return skippedCount;
  }

  /**
   * Both updates are needed so documents that pointed at the old id follow the partner to its new
   * id, e.g. a local negative id replaced by the server's.
   */
  public void updateIdSgt(int oldId, int newId, SQLiteDatabase db) {
    db.execSQL(UPDATE_PARTNER_ID, new String[] { String.valueOf(newId), String.valueOf(oldId) });
    db.execSQL(UPDATE_PARTNER_ID_IN_DOCUMENTS, new String[] { String.valueOf(newId), String.valueOf(oldId) });
  }

  public int getLocallyCreatedOrModifiedPartnersCount(SQLiteDatabase db) {
    return CursorUtils.simpleQueryForInt(db, QUERY_LOCALLY_CREATED_PARTNER_COUNT, null);
  }

  /**
   * Reads by column position, so the cursor must return S_COLUMNS in order, as getCursor does.
   */
  public Kontrahent fillPartnerFromCriterionCursor(Cursor c, Kontrahent out) {
    out.fill(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7));
    return out;
  }

  public Cursor getCursor(String prompt, SQLiteDatabase db) {
    if(prompt.isEmpty()) {
      return getCursor(db);
    }

    return getCursor(prompt, -1, db);
  }

  /**
   * Types 0, 1 and 2 pick their filter; -1 and any other value apply none.
   */
  public Cursor getCursor(String prompt, int type, SQLiteDatabase db) {
    String where = "";
    switch (type)
    {
      case 0:
        where = "(" + WHERE_UNIWERSALNI + ")";
        break;
      case 1:
        where = "(" + WHERE_DOSTAWCY + ")";
        break;
      case 2:
        where = "(" + WHERE_ODBIORCY + ")";
        break;
      case -1:
        where = "";
        break;
    }

    String[] args = null;
    if (!prompt.isEmpty()) {
      if (!where.isEmpty()) {
        where += " AND ";
      }
      // Example: prompt "12-34" matches name, symbol and tax number against "%12-34%" and the tax
      // number stripped of spaces and hyphens against "%1234%". A prompt made only of spaces and
      // hyphens cleans to empty, so the fourth clause is left out.
      String cleanedTaxNumber = prompt.replaceAll("[-\\s]", "");
      String pType = "%" + prompt + "%";
      if (!cleanedTaxNumber.isEmpty()) {
        where += "(kon_nazwa LIKE ? OR kon_symbol LIKE ? OR kon_nip LIKE ? OR REPLACE(REPLACE(kon_nip,' ',''),'-','') LIKE ?)";
        args = new String[]{pType, pType, pType, "%" + cleanedTaxNumber + "%"};
      }else {
        where += "(kon_nazwa LIKE ? OR kon_symbol LIKE ? OR kon_nip LIKE ?)";
        args = new String[]{pType, pType, pType};
      }
    }

    return db.query(TABLE, S_COLUMNS, where, args, null, null, "kon_symbol");
  }

  public Cursor getCursor(SQLiteDatabase db) {
    return db.query(TABLE, S_COLUMNS, null, null, null, null, "kon_symbol");
  }
}
