/*
 * Loads the positions of one inventory document from inwentury_pozycje, adding product data from
 * towary and conversion factors for the two units each position names. The additional-units table
 * is joined twice: once matched on the position's jm_sgt unit name and once on its jm_skan unit
 * name. That puts both factors in the same row. Each cursor row becomes a PozycjaDokumentu whose
 * document type comes from the passed document rather than from the table.
 */
package pl.com.ixvovo.xmag_common.dao.dbconvert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;

@Deprecated //dbconvert
public class InwenturyPozycjeDao {


    /**
     * The aliases let jm_dodatkowe appear twice in one FROM clause. The qualified column names
     * below keep the two joins' identically named columns apart.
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
                " ON inwpoz_towar_id = tow_id";
        /**
         * Both joins need the same product id plus a matching unit name. Being left joins, they
         * keep the position even when no unit row matches.
         */
        String JM_DODATKOWE =
                " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SGT +
                        " ON inwpoz_towar_id = " + S_COL_TOWAR_ID_SGT +
                        " AND inwpoz_jm_sgt = " + S_COL_NAZWA_SGT +
                        " LEFT JOIN jm_dodatkowe AS " + S_TABL_JM_DOD_SKAN +
                        " ON inwpoz_towar_id = " + S_COL_TOWAR_ID_SKAN +
                        " AND inwpoz_jm_skan = " + S_COL_NAZWA_SKAN;
    }

    /**
     * findByDocument reads these by index: the factors at 13 and 14 and the product fields from 15
     * to 20. The order here must match.
     */
    private String[] S_COLUMNS_WITH_MASTER_EAN = {
            "inwentury_pozycje._id",
            "inwpoz_dokument_id",
            "inwpoz_lp",
            "inwpoz_towar_id",
            "inwpoz_cena",
            "inwpoz_ilosc_sgt",
            "inwpoz_ilosc_skan",
            "inwpoz_nazwa",
            "tow_ean",
            "inwpoz_serial_nr",
            "inwpoz_jm_sgt",
            "inwpoz_jm_skan",
            "inwpoz_opis",

            S_COL_PRZELICZNIK_SGT,
            S_COL_PRZELICZNIK_SKAN,
            "tow_symbol",
            "tow_pole1",
            "tow_pole2",
            "tow_pole3",
            "tow_pole4",
            "tow_jm_podst",
    };

    public InwenturyPozycjeDao() {
        super();
    }

    /**
     * Filters on inwpoz_dokument_id equal to the document's mIdSgt, bound as a string argument. A
     * document with no positions yields an empty list.
     */
    public ArrayList<PozycjaDokumentu> findByDocument(AbsDocument dokument, SQLiteDatabase db) {

        Cursor cur = db.query("inwentury_pozycje" + FROM.TOWARY + FROM.JM_DODATKOWE,
                            S_COLUMNS_WITH_MASTER_EAN,
                            "inwpoz_dokument_id=?",
                            new String[]{String.valueOf(dokument.mIdSgt)},
                            null, null, null);

        ArrayList<PozycjaDokumentu> pozycje = new ArrayList<>();
        while(cur.moveToNext()) {

            // A zero factor is replaced by 1 below, e.g. 0 becomes 1 while 2.5 stays 2.5.
            double przelicznikSgt = cur.getDouble(13);
            double przelicznikSkan = cur.getDouble(14);
            // The serial slot comes from inwpoz_serial_nr and the opis slot from inwpoz_opis. The
            // vat id is fixed at 0 and jm_miedzyoper is empty.
            pozycje.add(new PozycjaDokumentu(
                    cur.getInt(0),  //id
                    dokument.mTypDok, /*typDok*/
                    cur.getInt(1),  //id_sgt
                    cur.getInt(2),  //lp
                    cur.getInt(3),  //id_towaru
                    cur.getDouble(4),  //cena
                    cur.getDouble(5),  //ilosc_sgt
                    cur.getDouble(6),  //ilosc_skan
                    cur.getString(7), //nazwa towaru
                    cur.getString(8), //ean
                    0, //id vat
                    cur.getString(9),   //serial
                    cur.getString(10),  //jm_sgt
                    cur.getString(11),  //jm_skan
                    /*jm_miedzyoper*/"",
                    cur.getString(12),  //opis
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

        // The cursor is closed once every row has been copied, and a new list is returned for each
        // call.
        cur.close();
        return pozycje;
    }

}
