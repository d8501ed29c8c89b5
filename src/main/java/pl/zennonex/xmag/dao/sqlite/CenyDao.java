/*
 * Stores three prices per item in the ceny table, one row per cen_towar_id, written with REPLACE.
 * Two bind overloads map either a Ceny object or a protobuf Cena onto the same four parameters, so
 * single saves, bulk saves and change-only saves share one statement shape. Callers pass in the
 * database.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.zennonex.xmag.dataobject.database.Ceny;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;

public class CenyDao {

    private static final String QUERY_REPLACE="REPLACE INTO ceny ("
            +"cen_towar_id, "
            +"cen_cena1, "
            +"cen_cena2, "
            +"cen_cena3"
            +") VALUES (?, ?, ?, ?);";

    private void bind(SQLiteStatement sqLiteStatement, Ceny ceny) {
        sqLiteStatement.bindLong(1, ceny.mTowarId);
        sqLiteStatement.bindDouble(2, ceny.mCena1);
        sqLiteStatement.bindDouble(3, ceny.mCena2);
        sqLiteStatement.bindDouble(4, ceny.mCena3);
    }

    private void bind(SQLiteStatement sqLiteStatement, TowaryProto.Towary.Towar.Cena cenaTowaru) {
        sqLiteStatement.bindLong(1, cenaTowaru.idTowaru);
        sqLiteStatement.bindDouble(2, cenaTowaru.cena1);
        sqLiteStatement.bindDouble(3, cenaTowaru.cena2);
        sqLiteStatement.bindDouble(4, cenaTowaru.cena3);
    }

    public void savePrices(Towar towar, SQLiteDatabase sqLiteDatabase) {
        if (towar.mCeny != null) {
            // The item's id is copied into the prices first, so the row is keyed to this item
            // whatever mTowarId held before. Nothing is written when the item has no prices.
            towar.mCeny.mTowarId = towar.mIdTowaru;
            SQLiteStatement sqLiteStatementCeny = sqLiteDatabase.compileStatement(QUERY_REPLACE);
            bind(sqLiteStatementCeny, towar.mCeny);
            sqLiteStatementCeny.executeInsert();
            sqLiteStatementCeny.close();
        }
    }

    /**
     * Only the first howMany entries are written, so howMany must not exceed ceny.length. With
     * yieldCheck set, the test reads the counter's old value, so the first yield comes after 202
     * rows (old values 0 to 201) and then every 202 rows, letting other threads get at the
     * database during a long write.
     */
    public void save(TowaryProto.Towary.Towar.Cena[] ceny, int howMany, SQLiteDatabase sqLiteDatabase, boolean yieldCheck) {
        final SQLiteStatement statement = sqLiteDatabase.compileStatement(QUERY_REPLACE);
        int counter = 0;
        for (int i = 0; i < howMany; i++) {
            bind(statement, ceny[i]);
            statement.executeInsert();
            if(yieldCheck) {
                if (counter++ > 200) {
                    sqLiteDatabase.yieldIfContendedSafely();

                    counter = 0;
                }
            }
        }
        statement.close();
    }

    public void saveIfChanged(TowaryProto.Towary.Towar.Cena[] ceny, int howMany, SQLiteDatabase sqLiteDatabase, boolean yieldCheck) {
        // A price is skipped only when the id and all three prices equal a stored row exactly,
        // compared as doubles; otherwise it is replaced. Yielding follows the same 202-row rhythm
        // as save.
        SQLiteStatement statementExist = sqLiteDatabase.compileStatement("SELECT COUNT(*) FROM ceny WHERE cen_towar_id =? AND cen_cena1 =? AND cen_cena2 =? AND cen_cena3 =?");
        SQLiteStatement statementReplace = sqLiteDatabase.compileStatement(QUERY_REPLACE);

        TowaryProto.Towary.Towar.Cena cennik;
        int counter = 0;
        for (int i = 0; i < howMany; i++) {
            cennik = ceny[i];
            bind(statementExist, cennik);
            if (statementExist.simpleQueryForLong() == 0) {
                bind(statementReplace, cennik);
                statementReplace.executeInsert();
            }
            if(yieldCheck) {
                if (counter++ > 200) {
                    sqLiteDatabase.yieldIfContendedSafely();
                    counter = 0;
                }
            }
        }
        statementExist.close();
        statementReplace.close();
    }

    public Ceny find(int idTowaru, SQLiteDatabase sqLiteDatabase) {
        // Returns the prices from the first matching row, or null when the item has no row.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT cen_cena1, cen_cena2, cen_cena3 FROM ceny WHERE cen_towar_id =?", new String[]{String.valueOf(idTowaru)});
        Ceny ceny = null;
        if (cursor.moveToFirst()) {
            ceny = new Ceny(idTowaru, cursor.getDouble(0), cursor.getDouble(1), cursor.getDouble(2));
        }
        cursor.close();
        return ceny;
    }
}
