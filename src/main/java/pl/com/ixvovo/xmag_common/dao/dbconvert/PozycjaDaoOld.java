/*
 * Loads the positions of one legacy document from pozycje, adding product data from towary and
 * conversion factors for its two named units. jm_dodatkowe is joined twice under separate aliases,
 * matched on dokpoz_jm_sgt and on dokpoz_jm_skan for the position's product. That puts both
 * factors in one row. DokumentDaoOld calls findByDocument once per document it loads. Each cursor
 * row becomes a PozycjaDokumentu typed by the passed document.
 */
package pl.com.ixvovo.xmag_common.dao.dbconvert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;

@Deprecated //dbconvert
public class PozycjaDaoOld {

    /**
     * The two aliases let the same table appear twice in one query. The qualified jmd_ column
     * names keep each join's columns apart.
     */
    private static final String S_TABL_JM_DOD_SGT = "jmdod1";
    private static final String S_TABL_JM_DOD_SKAN = "jmdod2";
    private static final String S_COL_PRZELICZNIK_SGT = S_TABL_JM_DOD_SGT + ".jmd_przelicznik";
    private static final String S_COL_PRZELICZNIK_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_przelicznik";
    private static final String S_COL_NAZWA_SGT = S_TABL_JM_DOD_SGT + ".jmd_nazwa";
    private static final String S_COL_NAZWA_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_nazwa";
    private static final String S_COL_TOWAR_ID_SGT = S_TABL_JM_DOD_SGT + ".jmd_towar_id";
    private static final String S_COL_TOWAR_ID_SKAN = S_TABL_JM_DOD_SKAN + ".jmd_towar_id";

    private interface FROM {
        String TOWARY = " LEFT JOIN towary" +
                " ON dokpoz_towar_id = tow_id";

        /**
         * Left joins keep a position even when its product or unit name has no matching row.
         */
        String JM_DODATKOWE =
                " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SGT +
                        " ON dokpoz_towar_id = " + S_COL_TOWAR_ID_SGT +
                        " AND dokpoz_jm_sgt = " + S_COL_NAZWA_SGT +
                        " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SKAN +
                        " ON dokpoz_towar_id = " + S_COL_TOWAR_ID_SKAN +
                        " AND dokpoz_jm_skan = " + S_COL_NAZWA_SKAN;
    }

    /**
     * Builds a new array on each call. findByDocument reads it by index, so the factors must stay
     * at 13 and 14 and the tow_ fields at 15 to 20.
     */
    private String[] getAllColumnsWithMasterEan() {
        return new String[]{
                "pozycje._id",
                "dokpoz_dokument_id",
                "dokpoz_id",
                "dokpoz_towar_id",
                "dokpoz_cena",
                "dokpoz_ilosc_sgt",
                "dokpoz_ilosc_skan",
                "dokpoz_nazwa",
                "tow_ean",
                "dokpoz_vat_id",
                "dokpoz_jm_sgt",
                "dokpoz_jm_skan",
                "dokpoz_pole1",
                S_COL_PRZELICZNIK_SGT,
                S_COL_PRZELICZNIK_SKAN,
                "tow_symbol",
                "tow_pole1",
                "tow_pole2",
                "tow_pole3",
                "tow_pole4",
                "tow_jm_podst",
        };
    }

    /**
     * Matches dokpoz_dokument_id against the document's mIdSgt. A document with no positions
     * yields an empty list.
     */
    public ArrayList<PozycjaDokumentu> findByDocument(AbsDocument dokument, SQLiteDatabase db) {

        Cursor cur = db.query("pozycje" + FROM.TOWARY + FROM.JM_DODATKOWE,
                getAllColumnsWithMasterEan(),
                "dokpoz_dokument_id=?",
                new String[]{String.valueOf(dokument.mIdSgt)},
                null, null, null);

        ArrayList<PozycjaDokumentu> pozycje = new ArrayList<>();
        while(cur.moveToNext()) {

            // A zero factor is turned into 1 below, e.g. 0 becomes 1 while 0.5 stays 0.5.
            double przelicznikSgt = cur.getDouble(13);
            double przelicznikSkan = cur.getDouble(14);
            // dokpoz_id fills the slot labelled id_sgt, dokpoz_pole1 fills jm_miedzyoper and
            // dokpoz_vat_id fills the vat id. Serial and opis stay empty.
            pozycje.add(new PozycjaDokumentu(
                    cur.getInt(0),  //id_sqlite
                    dokument.mTypDok, /*typDok*/
                    cur.getInt(1),  //id_dokumentu
                    cur.getInt(2),  //id_sgt
                    cur.getInt(3),  //id_towaru
                    cur.getDouble(4),  //cena
                    cur.getDouble(5),  //ilosc_sgt
                    cur.getDouble(6),  //ilosc_skan
                    cur.getString(7), //nazwa towaru
                    cur.getString(8), //ean
                    cur.getInt(9), //id vat
                    /*serial*/"",
                    cur.getString(10),  //jm_sgt
                    cur.getString(11),  //jm_skan
                    cur.getString(12),  //jm_miedzyoper
                    "",
                    (przelicznikSgt == 0 ? 1 : przelicznikSgt), //przelicznik sgt,
                    (przelicznikSkan == 0 ? 1 : przelicznikSkan), //przelicznik skan,
                    cur.getString(15),
                    cur.getString(16),
                    cur.getString(17),
                    cur.getString(18),
                    cur.getString(19),
                    cur.getString(20),
                    0,
                    new ArrayList<>()
            ));
        }

        // The cursor is closed after the loop has copied every row into the new list.
        cur.close();
        return pozycje;
    }

}
