/*
 * Stores batch rows in pozycje_partie, each tied to the pid of its pozycje row through
 * pp_pozycja_pid. Both save methods replace an item's batches by deleting them and then inserting.
 * One works from PozycjaPartia objects, the other from protobuf batches, which carry only a name
 * and a quantity. Batch dates are stored as epoch milliseconds, and get reads them back into Date
 * objects.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

public class PozycjaPartiaDao {
    public static final String TABLE = "pozycje_partie";

    /**
     * The column order here matches the six bind indices used by both bind overloads.
     */
    private static final String QUERY_INSERT = "INSERT INTO pozycje_partie(pp_pozycja_pid,pp_partia,pp_ilosc,pp_nr_dokumentu,pp_data,pp_ilosc_dost)" +
            "VALUES(?,?,?,?,?,?)";

    public void save(int pozycjaPid, List<PozycjaPartia> list, SQLiteDatabase db) {
        deleteAll(pozycjaPid, db);
        insertAll(pozycjaPid, list, db);
    }

    public void saveProto(long pozycjaPid, List<DokumentyProto.Dokumenty.Dokument.Pozycja.Partia> list, SQLiteDatabase db) {
        deleteAll(pozycjaPid, db);
        insertProtoAll(pozycjaPid, list, db);
    }

    private void deleteAll(long pozycjaPid, SQLiteDatabase db) {
        db.delete(TABLE, "pp_pozycja_pid=?", new String[] {String.valueOf(pozycjaPid)});
    }

    /**
     * Finds the items through pozycje, so it must be called while the document's item rows still
     * exist.
     */
    public void deleteAll(int typDokumentu, int idDokumentu, SQLiteDatabase db)
    {
        String query = "DELETE FROM " + TABLE + " WHERE pp_pozycja_pid IN (SELECT _id FROM pozycje" +
                " WHERE dokpoz_dokument_typ=? AND dokpoz_dokument_id=?)";
        db.execSQL(query, new String[] {String.valueOf(typDokumentu), String.valueOf(idDokumentu)});
    }

    /**
     * Only appends; save pairs it with a delete first.
     */
    public void insertAll(int pozycjaPid, List<PozycjaPartia> list, SQLiteDatabase db)
    {
        SQLiteStatement stmt = db.compileStatement(QUERY_INSERT);
        for (PozycjaPartia partia : list) {
            bind(stmt, pozycjaPid, partia);
            stmt.executeInsert();
        }
        stmt.close();
    }

    private void insertProtoAll(long pozycjaPid, List<DokumentyProto.Dokumenty.Dokument.Pozycja.Partia> list, SQLiteDatabase db) {
        SQLiteStatement stmt = db.compileStatement(QUERY_INSERT);
        for (DokumentyProto.Dokumenty.Dokument.Pozycja.Partia partia : list) {
            bind(stmt, pozycjaPid, partia);
            stmt.executeInsert();
        }
        stmt.close();
    }

    private void bind(SQLiteStatement stmt, long pozycjaPid, PozycjaPartia partia) {
        stmt.bindLong(1, pozycjaPid);
        stmt.bindString(2, partia.getName());
        stmt.bindDouble(3, partia.getQuantity().doubleValue());
        stmt.bindString(4, partia.getDocumentNumber());
        // Stored as milliseconds since the epoch; get turns this back into a Date.
        stmt.bindLong(5, partia.getDate().getTime());
        stmt.bindDouble(6, partia.getAvailableQuantity().doubleValue());
    }

    private void bind(SQLiteStatement stmt, long pozycjaPid, DokumentyProto.Dokumenty.Dokument.Pozycja.Partia partia) {
        stmt.bindLong(1, pozycjaPid);
        stmt.bindString(2, partia.getNazwa());
        stmt.bindDouble(3, partia.getIlosc());
        // Protobuf batches have no document number, date or available quantity, so an empty
        // string, 0 and 0 are written; get later reads that date as the epoch itself.
        stmt.bindString(4, "");
        stmt.bindLong(5, 0);
        stmt.bindDouble(6, 0);
    }

    public void deleteByPositionPid(int pozycjaPid, SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE + " WHERE pp_pozycja_pid=?", new String[] {String.valueOf(pozycjaPid)});
    }

    /**
     * The select order differs from the insert: available quantity is read third, before document
     * number and date, and the values go to the constructor in that select order.
     */
    public List<PozycjaPartia> get(int pozycjaPid, SQLiteDatabase db) {
        List<PozycjaPartia> list = new ArrayList<>();
        Cursor cur = db.query(TABLE, new String[]{"pp_partia", "pp_ilosc", "pp_ilosc_dost", "pp_nr_dokumentu", "pp_data"}, "pp_pozycja_pid=?",
                new String[] {String.valueOf(pozycjaPid)}, null, null, null);
        while (cur.moveToNext()) {
            list.add(new PozycjaPartia(cur.getString(0), cur.getDouble(1), cur.getDouble(2), cur.getString(3), new Date(cur.getLong(4))));
        }
        cur.close();
        return list;
    }
}
