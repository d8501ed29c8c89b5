/*
 * Loads every row of the inwentury table as an AbsDocument. The contractor, recipient and
 * target-store slots get zeros or empty strings because the table has no such columns. Each
 * document then receives its positions from InwenturyPozycjeDao. It also gets its extra-field
 * values from the inherited getExtraFieldsValues, keyed by the document's mTypDok and mIdSgt.
 */
package pl.com.ixvovo.xmag_common.dao.dbconvert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.BaseDocumentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;

@Deprecated //dbconvert
public class InwenturyDao extends BaseDocumentDao {

    /**
     * getInstance reads these columns by position, so inserting a column shifts every later index,
     * e.g. inw_kategoria at 11.
     */
    private String[] S_COLUMNS = {
            "inw_id",
            "inw_typ",
            "inw_mag_id",
            "inw_status",
            "inw_nazwa",
            "inw_data_wystawienia",
            "inw_data_magazynowa",
            "inw_referencja",
            "inw_uwagi",
            "inw_uzytkownik",
            "inw_data_zmiany",
            "inw_kategoria"
    };

    private InwenturyPozycjeDao mInwPozycjaDao = new InwenturyPozycjeDao();

    public AbsDocument getInstance(Cursor cur) {
        int id_sgt = cur.getInt(0);
        // Only a positive id sets this flag: 12 gives true, while 0 or -4 give false. The flag
        // goes into the slot the constructor comment labels allegro.
        boolean isRemoteDoc = (id_sgt > 0);

        AbsDocument document = new AbsDocument(
                cur.getInt(0), cur.getInt(1), //id_sgt, typDok
                /*id_kontrahenta*/ 0,
                /*id_odbiorcy*/ 	 0,
                cur.getInt(2), /*id_magazynu_zrodlowego*/
                /*id_magazynu_docelowego*/ 0,
                cur.getInt(3), /*status*/
                cur.getString(4), /*nazwa*/
                new Date(cur.getLong(5)), /*dataWystawienia*/
                new Date(cur.getLong(6)), /*dataMagazynowa*/
                cur.getString(7), /*referencja*/
                /*nazwaKontrahenta*/ 	"",
                /*nipKontrahenta*/ 	"",
                cur.getString(8), /*uwagi*/
                cur.getString(9), /*uzytkownik*/
                new Date(cur.getLong(10)),/*dataZmiany*/
                /*symbolKontrahenta*/"",
                /*idDokumentPowiazany*/0,
                /*idKomplet*/0,
                isRemoteDoc, /*allegro*/
                false, /*allegroPulled*/
                cur.getInt(11),/*kategoria*/
                false,
                "");

        return document;
    }

    /**
     * No ordering is requested, so documents come back in whatever order SQLite returns them. Each
     * document triggers a positions query and an extra-field lookup.
     */
    public List<AbsDocument> findAll(SQLiteDatabase db) {
        List<AbsDocument> dokuments = new ArrayList<>();

        Cursor cur = db.query("inwentury", S_COLUMNS, null, null, null, null, null);
        while (cur.moveToNext()) {
            AbsDocument dokument = getInstance(cur);
            dokument.SetPozycje(mInwPozycjaDao.findByDocument(dokument, db));
            dokument.setPolaDodatkowe(getExtraFieldsValues(dokument.mTypDok, dokument.mIdSgt, db));
            dokuments.add(dokument);
        }

        cur.close();

        return dokuments;
    }
}
