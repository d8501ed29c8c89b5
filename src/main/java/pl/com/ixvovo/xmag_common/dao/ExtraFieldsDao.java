/*
 * Singleton dictionary of extra field definitions in the pola_dodatkowe table, built on
 * CachedDictionary, which receives 30 and the table name. getCursor and getInstance give the read
 * SQL and the matching column order, and getInsertStatement and bindInsertStatement give the write
 * SQL and its bindings for protobuf items. get does a linear search over getAll(db).
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import pl.com.ixvovo.xmag_common.dataobject.PoleDodatkowe;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;

public class ExtraFieldsDao extends CachedDictionary<PoleDodatkowe, SchematyProto.PoleDodatkowe> {

    private static ExtraFieldsDao mInstance;

    public static final String TABLE_NAME = "pola_dodatkowe";

    private ExtraFieldsDao() {
        super(30, TABLE_NAME);
    }


    /**
     * Created on the first call and returned unchanged after that.
     */
    public static ExtraFieldsDao getInstance() {
        if (mInstance == null) {
            mInstance = new ExtraFieldsDao();
        }
        return mInstance;
    }


    @Override
    public Cursor getCursor(SQLiteDatabase db) {
        // The column order here fixes the indexes 0 to 4 that getInstance reads.
        return db.rawQuery("SELECT pd_kontekst,pd_id,pd_nazwa,pd_typ,pd_edycja FROM " + TABLE_NAME, null);
    }


    @Override
    public PoleDodatkowe getInstance(Cursor cursor) {
        int context = cursor.getInt(0);
        int id = cursor.getInt(1);
        String nazwa = cursor.getString(2);
        int typ = cursor.getInt(3);
        boolean edycja = cursor.getInt(4) == 1;
        return new PoleDodatkowe(context, id, nazwa, typ, edycja);
    }


    @Override
    public SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        return db.compileStatement("INSERT INTO " + TABLE_NAME + "(pd_kontekst,pd_id,pd_nazwa,pd_typ,pd_edycja)VALUES(?,?,?,?,?);");
    }


    @Override
    public void bindInsertStatement(SQLiteStatement statement, SchematyProto.PoleDodatkowe item) {
        statement.bindLong(1, item.getKontekst());
        statement.bindLong(2, item.getId());
        statement.bindString(3, item.getNazwa());
        statement.bindLong(4, item.getTyp());
        // pd_edycja holds the inverse of tylkoDoOdczytu: a read-only field is stored as 0 and an
        // editable one as 1, which getInstance reads back as edycja true.
        statement.bindLong(5, item.getTylkoDoOdczytu() ? 0 : 1);
    }


    public PoleDodatkowe get(SQLiteDatabase db, int context, int id) {
        // A context or id below 1 returns EMPTY without reading the table.
        if (context < 1 || id < 1) return PoleDodatkowe.EMPTY;

        for (PoleDodatkowe pole : getAll(db)) {
            // Returns the first entry matching both context and id, since the table puts no unique
            // constraint on that pair.
            if (pole.getContext() == context && pole.getId() == id) return pole;
        }

        return PoleDodatkowe.EMPTY;
    }


    public static String[] getDDL() {
        // _id is an autoincrement key for the row, and the pair of pd_kontekst and pd_id is not
        // unique.
        return new String[]{
                "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "pd_kontekst INTEGER NOT NULL," +
                        "pd_id INTEGER NOT NULL," +
                        "pd_nazwa TEXT NOT NULL," +
                        "pd_typ INTEGER NOT NULL," +
                        "pd_edycja INTEGER NOT NULL);"
        };
    }

}
