/*
 * Reads and writes a document's extra fields in the pola_dodatkowe_dokumentu table, keyed by
 * document type and document id. Both helpers work on a database supplied by the caller and leave
 * opening and closing it to that caller.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.PoleDodatkoweDokumentu;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;

public class BaseDocumentDao {

    /**
     * The column order matches the order of the PoleDodatkoweDokumentu constructor arguments read
     * in getExtraFieldsValues.
     */
    private String[] S_EXTRA_FIELDS_COLUMNS = {"pdd_typ_dok", "pdd_id_dok", "pdd_typ_pola", "pdd_nazwa", "pdd_wartosc"};
    private static final String QUERY_REPLACE_EXTRA_FIELDS = "REPLACE INTO pola_dodatkowe_dokumentu (pdd_typ_dok, pdd_id_dok, pdd_typ_pola, pdd_nazwa, pdd_wartosc) VALUES (?,?,?,?,?);";

    /**
     * Matches rows by the document's mTypDok and mIdSgt and returns an empty list when none exist.
     */
    protected ArrayList<PoleDodatkoweDokumentu> getExtraFieldsValues(Dokument dokument, SQLiteDatabase sqLiteDatabase) {
        Cursor all = sqLiteDatabase.query(
                "pola_dodatkowe_dokumentu",
                S_EXTRA_FIELDS_COLUMNS,
                "pdd_typ_dok=? AND pdd_id_dok=?", new String[]{String.valueOf(dokument.mTypDok), String.valueOf(dokument.mIdSgt)}, null, null, null);
        ArrayList<PoleDodatkoweDokumentu> dodatki = new ArrayList<>();
        while (all.moveToNext()) {
            dodatki.add(new PoleDodatkoweDokumentu(all.getInt(0), all.getInt(1), all.getInt(2), all.getString(3), all.getString(4)));
        }
        all.close();
        return dodatki;
    }

    /**
     * iDokumentuSgt is bound to pdd_typ_dok and id to pdd_id_dok. One compiled statement is
     * rebound for each field, so an empty array writes nothing; REPLACE overwrites any row that
     * clashes on the table's unique key.
     */
    protected void saveExtraFields(int iDokumentuSgt, long id, DokumentyProto.Dokumenty.Dokument.PoleWlasne[] mPolaDodatkowe, SQLiteDatabase mDbWrite) {
        SQLiteStatement ddDocRep = mDbWrite.compileStatement(QUERY_REPLACE_EXTRA_FIELDS);
        for (DokumentyProto.Dokumenty.Dokument.PoleWlasne dodatekRow : mPolaDodatkowe) {
            ddDocRep.bindLong(1, iDokumentuSgt);
            ddDocRep.bindLong(2, id);
            ddDocRep.bindLong(3, dodatekRow.typ);
            ddDocRep.bindString(4, dodatekRow.nazwa);
            ddDocRep.bindString(5, dodatekRow.wartosc);
            ddDocRep.executeInsert();
        }
        ddDocRep.close();
    }

}
