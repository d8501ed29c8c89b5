package pl.zennonex.xmag.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CursorUtils {

    /**
     * Same as {@link Cursor#getString(int)} except if null, returns empty string instead
     *
     * @param cursor Cursor.
     * @param index  Index of column to retrieve.
     * @return String value of cursor column.
     */
    public static String getNotNullString(Cursor cursor, int index) {
        String result = cursor.getString(index);
        if (null == result) {
            result = "";
        }
        return result;
    }


    /**
     * Executes a SQL statement using the arguments provided, and returns the first integer result.
     *
     * @param db            Database in which to perform query.
     * @param query         SQL query to be performed.
     * @param selectionArgs Selection args.
     * @return first integer result of a query, or 0 if there are no rows in result.
     */
    public static int simpleQueryForInt(SQLiteDatabase db, String query, String[] selectionArgs) {
        return simpleQueryForInt(db, db.rawQuery(query, selectionArgs));
    }

    /**
     * Returns the first integer result of the cursor and closes it.
     *
     * @param db     Database in which to perform query.
     * @param cursor Cursor to perform query on.
     * @return first integer result of a query, or 0 if there are no rows in result.
     */
    public static int simpleQueryForInt(SQLiteDatabase db, Cursor cursor) {
        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }
}
