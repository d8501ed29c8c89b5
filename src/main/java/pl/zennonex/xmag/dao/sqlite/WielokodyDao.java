/*
 * Keeps the wielokody table of extra barcodes for each article in step with either a local Towar
 * or an array of codes from the server. FindByTowar reads an article's codes ordered by EAN, and
 * saveCodes rewrites them from Towar.mKodyDodatkowe. deleteHoles, insertCodes and saveIfChanged
 * work on server arrays inside a database the caller supplies. deleteHoles removes every code id
 * missing from a sorted batch, and the two insert methods write the batch with the shared REPLACE
 * statement. When showProgress is set, each of these three batch methods offers the database to
 * other threads once every 202 rows.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.database.Wielokod;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class WielokodyDao {
    public static final String TAG = WielokodyDao.class.getSimpleName();
    private String[] S_COLUMNS = {"wielokody._id", "wie_towar_id", "wie_id", "wie_ean"};

    private static final String QUERY_REPLACE = "REPLACE INTO wielokody (wie_towar_id, wie_id, wie_ean) VALUES (?, ?, ?);";

    private Context mContext;

    public WielokodyDao(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Columns are read by position in S_COLUMNS order; an article with no codes gives an empty
     * list, never null.
     */
    public ArrayList<Wielokod> FindByTowar(Towar towar) {
        final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
        final Cursor cursor = db.query("wielokody", S_COLUMNS,
                "wie_towar_id=?", new String[]{Integer.toString(towar.mIdTowaru)}, null, null, "wie_ean");

        ArrayList<Wielokod> wielokody = new ArrayList<Wielokod>(cursor.getCount());
        while (cursor.moveToNext()) {
            wielokody.add(new Wielokod(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3)));
        }
        cursor.close();
        return wielokody;
    }

    /**
     * For a non-zero article id the old codes are deleted first, so mKodyDodatkowe becomes the
     * full set, and a null list then leaves the article with no codes. Each Wielokod gets the
     * article id, and its new row id is written back into mPid.
     */
    public void saveCodes(Towar towar, SQLiteDatabase db) {
        if (towar.mIdTowaru != 0) {
            db.delete("wielokody", "wie_towar_id=?", new String[]{String.valueOf(towar.mIdTowaru)});
        }
        if (towar.mKodyDodatkowe == null) return;

        final SQLiteStatement replaceStmt = db.compileStatement(QUERY_REPLACE);

        for (Wielokod wielokod : towar.mKodyDodatkowe) {
            wielokod.mIdTowaru = towar.mIdTowaru;

            replaceStmt.bindLong(1, wielokod.mIdTowaru);
            // A code id of 0 is stored as NULL instead of 0.
            if (wielokod.mIdKodu == 0) {
                replaceStmt.bindNull(2);
            } else {
                replaceStmt.bindLong(2, wielokod.mIdKodu);
            }
            replaceStmt.bindString(3, wielokod.mEanDod);

            wielokod.mPid = (int) replaceStmt.executeInsert();
        }
        replaceStmt.close();
    }

    /**
     * Expects sgt sorted by ascending id and deletes every wie_id lying in a gap between
     * consecutive ids. Example with includeMinBound false and ids 3, 4, 8: it deletes 1 to 2 and 5
     * to 7, then everything above 8. With includeMinBound true the gaps start after min, and the
     * tail above the last id is deleted only if includeMaxBound is also set. The return value
     * counts the range deletions only, not the tail.
     */
    public int deleteHoles(TowaryProto.Towary.Towar.Wielokod[] sgt, int sgtArrLen, SQLiteDatabase db, boolean showProgress, boolean includeMinBound, boolean includeMaxBound, int min) {
        SQLiteStatement deleteRangeStmt = db.compileStatement("DELETE FROM wielokody WHERE wie_id BETWEEN ? AND ?");
        int hole = includeMinBound ? min : 0;
        int deleted = 0;
        int progressCount = 0;
        for (int ix = 0; ix < sgtArrLen; ++ix) {
            TowaryProto.Towary.Towar.Wielokod dodEan = sgt[ix];
            hole++;
            if (hole < dodEan.id) {
                int end = dodEan.id - 1;
                deleteRangeStmt.bindLong(1, hole);
                deleteRangeStmt.bindLong(2, end);
                deleted += deleteRangeStmt.executeUpdateDelete();
            }

            // Pauza na wykonanie innych operacji
            hole = dodEan.id;
            if (showProgress) {
                // progressCount climbs from 0 to 201 and the next row yields, so the database is
                // offered to other threads once per 202 rows.
                if (progressCount > 200) {
                    db.yieldIfContendedSafely();
                    progressCount = 0;
                } else {
                    ++progressCount;
                }
            }
        }
        // With an empty batch and includeMinBound false, hole stays 0 and every row whose wie_id
        // is above 0 is removed.
        if (!includeMinBound || includeMaxBound) {
            db.execSQL("DELETE FROM wielokody WHERE wie_id > ?", new String[]{String.valueOf(hole)});
        }

        deleteRangeStmt.close();
        return deleted;
    }

    /**
     * Binds article id, code id and EAN in the parameter order shared by QUERY_REPLACE and the
     * existence check in saveIfChanged.
     */
    private void bind(SQLiteStatement insertStmt, TowaryProto.Towary.Towar.Wielokod sgtDod) {
        insertStmt.bindLong(1, sgtDod.idTowaru);
        insertStmt.bindLong(2, sgtDod.id);
        insertStmt.bindString(3, sgtDod.ean);
    }

    /**
     * Writes the first length entries of sgt with REPLACE, without reading existing rows first.
     */
    public void insertCodes(TowaryProto.Towary.Towar.Wielokod[] sgt, int length, SQLiteDatabase db, boolean showProgress) {
        final SQLiteStatement insertStmt = db.compileStatement(QUERY_REPLACE);

        int progressCount = 0;
        for (int ix = 0; ix < length; ++ix) {
            TowaryProto.Towary.Towar.Wielokod dodEan = sgt[ix];
            bind(insertStmt, dodEan);
            insertStmt.executeInsert();

            // Pauza na wykonanie innych operacji
            if (showProgress) {
                if (progressCount > 200) {
                    db.yieldIfContendedSafely();
                    progressCount = 0;
                } else {
                    ++progressCount;
                }
            }
        }
        insertStmt.close();
    }

    public void saveIfChanged(TowaryProto.Towary.Towar.Wielokod[] sgt, int length, SQLiteDatabase db, boolean showProgress) {
        final SQLiteStatement insertStmt = db.compileStatement(QUERY_REPLACE);
        final SQLiteStatement checkExist = db.compileStatement("SELECT COUNT(*) FROM wielokody WHERE wie_towar_id =? AND wie_id =? AND wie_ean =?");

        int progressCount = 0;
        for (int ix = 0; ix < length; ++ix) {
            TowaryProto.Towary.Towar.Wielokod dodEan = sgt[ix];
            bind(checkExist, dodEan);

            // Only an exact match on all three columns counts, so a code whose EAN changed is
            // written again through REPLACE.
            long count = checkExist.simpleQueryForLong();
            if (count == 0) {
                bind(insertStmt, dodEan);
                insertStmt.executeInsert();
            }

            // Pauza na wykonanie innych operacji
            if (showProgress) {
                if (progressCount > 200) {
                    db.yieldIfContendedSafely();
                    progressCount = 0;
                } else {
                    ++progressCount;
                }
            }
        }
        insertStmt.close();
        checkExist.close();
    }
}
