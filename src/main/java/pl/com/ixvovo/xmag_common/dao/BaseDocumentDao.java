/*
 * Reads and writes the extra named fields of a document, kept in pola_dodatkowe_dokumentu and
 * keyed by document type and document id. Reading maps each matching row to a
 * PoleDodatkoweDokumentu. There are two save overloads, one taking protobuf fields and one taking
 * PoleDodatkoweDokumentu objects. Each deletes every row of that document and then inserts the
 * given list, so after a save the stored set matches the list.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.PoleDodatkoweDokumentu;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;

public class BaseDocumentDao {
	/**
	 * The order of these columns fixes the cursor indexes 0 to 4 that getExtraFieldsValues reads.
	 */
	private String[] S_EXTRA_FIELDS_COLUMNS = { "pdd_typ_dok", "pdd_id_dok",
			"pdd_typ_pola", "pdd_nazwa", "pdd_wartosc" };

	private static final String QUERY_REPLACE_EXTRA_FIELDS = "REPLACE INTO pola_dodatkowe_dokumentu(pdd_typ_dok,"
			+ "pdd_id_dok,pdd_typ_pola,pdd_nazwa,"
			+ "pdd_wartosc)VALUES(?,?,?,?,?);";

	protected ArrayList<PoleDodatkoweDokumentu> getExtraFieldsValues(
			int typDokumentu, int idDokumentu, SQLiteDatabase db) {
		Cursor c = db.query("pola_dodatkowe_dokumentu", S_EXTRA_FIELDS_COLUMNS, "pdd_typ_dok"
				+ "=? AND " + "pdd_id_dok" + "=?", new String[] {
				String.valueOf(typDokumentu), String.valueOf(idDokumentu) },
				null, null, null);
		ArrayList<PoleDodatkoweDokumentu> poleWlasneList = new ArrayList<PoleDodatkoweDokumentu>();
		// Rows come back in no set order, and an unknown document gives an empty list, never null.
		while (c.moveToNext()) {
			PoleDodatkoweDokumentu poleWlasne = new PoleDodatkoweDokumentu(c.getInt(0),
					c.getInt(1), c.getInt(2), c.getString(3), c.getString(4));
			poleWlasneList.add(poleWlasne);
		}
		c.close();
		return poleWlasneList;
	}

	protected void saveExtraFields(int typDokumentu, long idDokumentu,
			List<DokumentyProto.Dokumenty.Dokument.PoleWlasne> poleWlasneList, SQLiteDatabase db) {
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE_EXTRA_FIELDS);
		// Old rows are deleted first so that fields left out of the new list disappear; with an
		// empty list the document's fields are simply cleared.
		db.delete("pola_dodatkowe_dokumentu", "pdd_typ_dok"
				+ "=? AND " + "pdd_id_dok" + "=?", new String[] {
				String.valueOf(typDokumentu), String.valueOf(idDokumentu) });
		for (DokumentyProto.Dokumenty.Dokument.PoleWlasne poleWlasne : poleWlasneList) {
			st.bindLong(1, typDokumentu);
			st.bindLong(2, idDokumentu);
			st.bindLong(3, poleWlasne.getTyp());
			st.bindString(4, poleWlasne.getNazwa());
			// All five parameters are bound again on each pass, so no value carries over from the
			// previous field.
			st.bindString(5, poleWlasne.getWartosc());
			st.executeInsert();
		}
		st.close();
	}

	protected void saveExtraFields(int typDokumentu, long idDokumentu,
			SQLiteDatabase db, List<PoleDodatkoweDokumentu> poleWlasneList) {
		SQLiteStatement st = db.compileStatement(QUERY_REPLACE_EXTRA_FIELDS);
		db.delete("pola_dodatkowe_dokumentu", "pdd_typ_dok"
				+ "=? AND " + "pdd_id_dok" + "=?", new String[] {
				String.valueOf(typDokumentu), String.valueOf(idDokumentu) });
		for (PoleDodatkoweDokumentu poleWlasne : poleWlasneList) {
			st.bindLong(1, typDokumentu);
			st.bindLong(2, idDokumentu);
			st.bindLong(3, poleWlasne.mTypPola);
			// A null name or value makes bindString throw IllegalArgumentException.
			st.bindString(4, poleWlasne.mNazwa);
			st.bindString(5, poleWlasne.mWartosc);
			st.executeInsert();
		}
		st.close();
	}
}
