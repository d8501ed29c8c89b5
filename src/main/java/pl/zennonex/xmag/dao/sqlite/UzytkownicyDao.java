/*
 * Reads and writes the local uzytkownicy table. save merges rows that arrive as
 * ControlProto.Uzytkownik objects, the getters turn rows back into Uzytkownik or ControlProto
 * objects, and the setters change one user's hash or stock column by name. encryptPassword builds
 * a stored hash as the SHA-256 text of password plus salt, followed by the salt itself, and
 * getSalt splits a stored hash back at character 64. save uses the database it is given; every
 * other database method opens the shared DbHelper database itself.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import java.security.SecureRandom;

import pl.zennonex.xmag.dataobject.database.Uzytkownik;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.util.ConversionUtils;

public class UzytkownicyDao {
    /**
     * Order matters because getInstance reads these columns by position: 0 is the name, 1 the
     * stock, 2 the hash, 3 the id, and 4 and 5 the two extra stock columns.
     */
    private static String[] S_COLUMNS = {"uzt_nazwa", "uzt_magazyn", "uzt_hash", "uzt_id", "uzt_magazyn1", "uzt_magazyn2"};

    /**
     * Each user is first updated by name, and only when that touches no row is it written with
     * REPLACE, so existing rows keep uzt_hash, uzt_magazyn1 and uzt_magazyn2. Both statements are
     * compiled once and rebound for each user. The caller owns db and any transaction around it.
     */
    public static void save(ControlProto.Uzytkownik[] uzytkownicy, SQLiteDatabase db) {
        SQLiteStatement userUpdStmt = db.compileStatement("UPDATE uzytkownicy SET uzt_magazyn=?, uzt_id=? WHERE uzt_nazwa =?");
        SQLiteStatement userAddStmt = db.compileStatement("REPLACE INTO uzytkownicy(uzt_nazwa,uzt_magazyn,uzt_id) VALUES (?,?,?);");
        for (ControlProto.Uzytkownik uzytkownik : uzytkownicy) {
            userUpdStmt.bindLong(1, uzytkownik.magazynId);
            userUpdStmt.bindLong(2, uzytkownik.idUzytkownika);
            userUpdStmt.bindString(3, uzytkownik.nazwa);
            int updated = userUpdStmt.executeUpdateDelete();
            if (updated == 0) {
                userAddStmt.bindString(1, uzytkownik.nazwa);
                userAddStmt.bindLong(2, uzytkownik.magazynId);
                userAddStmt.bindLong(3, uzytkownik.idUzytkownika);
                userAddStmt.execute();
            }
        }
        userUpdStmt.close();
        userAddStmt.close();
    }

    /**
     * Returns the name of the row whose uzt_id is 1, or an empty string when there is none.
     */
    public static String getAdminUsername(Context context) {
        String name = "";
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();

        Cursor cursor = db.query("uzytkownicy", new String[]{"uzt_nazwa"}, "uzt_id=?", new String[]{"1"}, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    public static Uzytkownik getUser(Context context, String userName) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        Uzytkownik ret = null;

        // The query is DISTINCT and only the first row is read, so with duplicate names a single
        // match is returned; when no row has this name the result is null.
        Cursor cursor = db.query(true, "uzytkownicy", S_COLUMNS, "uzt_nazwa=?", new String[]{userName}, null, null, null, null);
        if (cursor.moveToFirst()) {
            ret = getInstance(cursor);
        }
        cursor.close();
        return ret;
    }

    private static Uzytkownik getInstance(Cursor cursor) {
        return new Uzytkownik(cursor.getString(0),
                cursor.getInt(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getInt(5));
    }

    /**
     * Returns users sorted by name, or null rather than an empty array when the table is empty.
     */
    public static ControlProto.Uzytkownik[] getAllUsers(Context context) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        ControlProto.Uzytkownik[] result = null;

        Cursor cursor = db.rawQuery("SELECT uzt_nazwa,uzt_magazyn,uzt_id FROM uzytkownicy ORDER BY uzt_nazwa", null);

        int size = cursor.getCount();
        if (size > 0) {
            result = new ControlProto.Uzytkownik[size];
            int i = 0;

            // The cursor starts before the first row, so moveToNext visits each of the size rows
            // in order.
            while (cursor.moveToNext()) {
                ControlProto.Uzytkownik uzyt = new ControlProto.Uzytkownik();
                uzyt.nazwa = cursor.getString(0);
                uzyt.magazynId = cursor.getInt(1);
                uzyt.idUzytkownika = cursor.getInt(2);
                result[i++] = uzyt;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * With a null salt a fresh random one is made, so the same password gives a different result
     * each time. Passing the salt that getSalt returns for a stored hash reproduces that stored
     * value, sha256(p + s) + s.
     */
    public static String encryptPassword(String password, String salt) {
        if (salt == null) {
            salt = generateSalt();
        }
        return ConversionUtils.sha256(password + salt) + salt;
    }

    private static String generateSalt() {
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[32];
        random.nextBytes(bytes);
        // Encodes 32 random bytes as Base64 text; this string is appended after the hash.
        return Base64.encodeToString(bytes, Base64.DEFAULT).toString();
    }

    /**
     * Precondition: passwordHash must have at least 64 characters, otherwise substring throws.
     */
    public static String getSalt(String passwordHash) {
        return passwordHash.substring(64);
    }

    public static void setPassword(Context context, String userName, String password) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        // Always stores a hash with a new salt; no row changes when userName is unknown.
        db.execSQL("UPDATE uzytkownicy SET uzt_hash=? WHERE uzt_nazwa=?", new String[]{encryptPassword(password, null), userName});
    }

    /**
     * Ustawianie domyślnego magazynu.
     */
    public static void setPrimaryStock(Context context, String userName, int stockId) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        db.execSQL("UPDATE uzytkownicy SET uzt_magazyn1=? WHERE uzt_nazwa=?", new String[]{String.valueOf(stockId), userName});
    }

    /**
     * Works like setPrimaryStock but writes uzt_magazyn2; stockId is bound as text.
     */
    public static void setSecondaryStock(Context context, String userName, int stockId) {
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        db.execSQL("UPDATE uzytkownicy SET uzt_magazyn2=? WHERE uzt_nazwa=?", new String[]{String.valueOf(stockId), userName});
    }
}
