/*
 * Reads one value from the first column of the first row of a query. When there are no rows, the
 * result is 0, 0L or null, and the cursor is closed before returning.
 */
package pl.com.ixvovo.xmag_common.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CursorUtils {

    /**
     * A SQL NULL column becomes an empty string.
     */
    public static String getNotNullString(Cursor cursor, int columnIndex)
    {
        String value = cursor.getString(columnIndex);
        if(value == null) return "";
        return value;
    }

    public static int simpleQueryForInt(SQLiteDatabase db, String query, String[] selectionArgs)
	{
		Cursor cursor = db.rawQuery(query, selectionArgs);
        return simpleQueryForInt(cursor);
	}

    /**
     * The passed cursor is closed here, so callers must not use it afterwards.
     */
    public static int simpleQueryForInt(Cursor cursor)
	{
        int out = 0;
		if(cursor.moveToFirst()) {
		    out = cursor.getInt(0);
        }
        cursor.close();
		return out;
	}
	
	public static String simpleQueryForString(SQLiteDatabase db, String query, String[] selectionArgs)
	{
		String out = null;
		Cursor cursor = db.rawQuery(query, selectionArgs);

		if(cursor.moveToFirst())
			out = cursor.getString(0);

		cursor.close();
		
		return out;
	}

	public static long simpleQueryForLong(SQLiteDatabase db, String query, String[] selectionArgs)
	{
        Cursor cursor = db.rawQuery(query, selectionArgs);
        return simpleQueryForLong(cursor);
	}

    public static long simpleQueryForLong(Cursor cursor)
	{
        long out = 0L;
        if(cursor.moveToFirst())
            out = cursor.getLong(0);

        cursor.close();

        return out;
	}
	
}
