/*
 * Reads and writes Podmiot records in the "entities" table of the database given to the
 * constructor, turning each row into an object through one fixed column order. Lookups and updates
 * are keyed on e_name, while e_internal_name holds a database file name that is generated on first
 * insert when none is given and is used by getLocal and delete. insertOrUpdate reads the stored
 * row first and copies over only the non-empty fields of the incoming object, so callers can pass
 * partial data. getLocal keeps only the stored entities whose internal name appears among the
 * names from Utilities.getExistingDatabases.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class EntitiesDao {

    private SQLiteDatabase mDb;

    /**
     * The order of these columns must match the cursor indexes 0 to 7 read in getInstance.
     */
    private static String[] S_COLUMNS = new String[] {
            "e_id", "e_name", "e_erp_type", "e_data_synchronized", "e_default_user", "e_internal_name", "e_host", "e_port"
    };


    public EntitiesDao(SQLiteDatabase db) {
        mDb = db;
    }


    public Podmiot get(String name) {
        Cursor cursor = mDb.query(true, "entities", S_COLUMNS, "e_name=?", new String[]{name}, null, null, null, null);
        // Returns null when no row has this name; if several rows share it, only the first one
        // returned is used.
        Podmiot obj = cursor.moveToFirst() ? getInstance(cursor) : null;
        cursor.close();
        return obj;
    }


    private Podmiot getInstance(Cursor cursor) {
        return new Podmiot(
                cursor.getInt(0), // e_id
                cursor.getString(1), // e_name
                cursor.getInt(2), // e_erp_type
                cursor.getInt(3) == 1, // e_data_synchronized
                cursor.getString(4), // e_default_user
                cursor.getString(5), // e_internal_name
                cursor.getString(6), // e_host
                cursor.getInt(7) // e_port
        );
    }


    private ContentValues getContentValues(Podmiot obj) {
        ContentValues cv = new ContentValues();
        // Id nie jest mapowane - jest autogenerowane
        cv.put("e_name", obj.getName());
        cv.put("e_erp_type", obj.getErpType());
        // Stored as 1 or 0, matching the == 1 test that getInstance uses when reading it back.
        cv.put("e_data_synchronized", obj.isDataSynchronized() ? 1 : 0);
        cv.put("e_default_user", obj.getDefaultUser());
        cv.put("e_internal_name", obj.getDbName());
        cv.put("e_host", obj.getHost());
        cv.put("e_port", obj.getPort());
        return cv;
    }


    public List<Podmiot> getAll() {
        List<Podmiot> list = new ArrayList<Podmiot>();
        Cursor cursor = mDb.query(true, "entities", S_COLUMNS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            list.add(getInstance(cursor));
        }
        cursor.close();
        return list;
    }


    public List<Podmiot> getLocal(Context ctx) {
        // The set returned here is changed in place, so "common.db" is never matched against an
        // entity.
        Set<String> local = Utilities.getExistingDatabases(ctx);
        local.remove("common.db");
        List<Podmiot> all = getAll();
        List<Podmiot> result = new ArrayList<Podmiot>();
        for (String name : local) {
            for (Podmiot e : all) {
                // The break makes each name add at most one entity, and the result follows the
                // iteration order of the set.
                if (name.equals(e.getDbName())) {
                    result.add(e);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Matches on e_name, so the name itself cannot be changed this way; returns the number of rows
     * changed.
     */
    private long update(Podmiot obj) {
        return mDb.update("entities", getContentValues(obj), "e_name=?", new String[]{obj.getName()});
    }


    /**
     * Generuje wewnętrzną nazwę bazy na podstawie nazwy.
     * Z nazwy wyrzucamy niedozwolone znaki, dodajemy prefiks i sufiks pliku.
     * Jeśli taka baza istnieje (np. jest prosta nazwa 12b), dodajemy licznik.
     */
    private String proposeDbName(String name) {
        // Spaces and slashes become underscores, so "Firma A/B" gives the candidate
        // "e_Firma_A_B.db", then "e_Firma_A_B_1.db", "_2" and so on while the table already holds
        // that candidate.
        String spacesReplaced = name.replaceAll("[ \\/]", "_");
        String proposed = "e_" + spacesReplaced + ".db";

        int increment = 0;

        boolean taken = false;

        do {
            Cursor cur = mDb.query(true, "entities", S_COLUMNS, "e_internal_name=?", new String[]{proposed}, null, null, null, null);
            taken = cur.getCount() != 0;
            cur.close();
            if (taken) {
                increment++;
                proposed = "e_" + spacesReplaced + "_" + increment + ".db";
            }
        }
        while (taken);

        return proposed;
    }


    public long insertOrUpdate(Podmiot obj) {
        Podmiot dbObj = get(obj.getName());
        if (dbObj == null) {
            // A new entity keeps a db name it already carries and only gets a generated one when
            // that name is null or empty.
            if (obj.getDbName() == null || obj.getDbName().isEmpty()) {
                obj.setDbName(proposeDbName(obj.getName()));
            }
            return mDb.insertWithOnConflict("entities", null, getContentValues(obj), SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            // For an existing row, the host, default user and db name are overwritten only when
            // the incoming value is non-empty.
            if (!obj.getHost().isEmpty()) {
                dbObj.setHostAndPort(obj.getHost(), obj.getPort());
            }
            if (!obj.getDefaultUser().isEmpty()) {
                dbObj.setDefaultUser(obj.getDefaultUser());
            }
            if (!obj.getDbName().isEmpty()) {
                dbObj.setDbName(obj.getDbName());
            }
            // The synchronized flag can be raised here but never cleared, since a false value is
            // not copied.
            if (obj.isDataSynchronized()) {
                dbObj.setDataSynchronized(obj.isDataSynchronized());
            }
            update(dbObj);
            // The update path returns the id of the stored row, while the insert path returns the
            // result of insertWithOnConflict.
            return dbObj.getId();
        }
    }


    public void insertOrUpdate(List<Podmiot> list) {
        for (Podmiot obj : list) {
            insertOrUpdate(obj);
        }
    }


    public void delete(String dbName) {
        mDb.execSQL("DELETE FROM entities WHERE e_internal_name=?", new String[]{String.valueOf(dbName)});
    }

}
