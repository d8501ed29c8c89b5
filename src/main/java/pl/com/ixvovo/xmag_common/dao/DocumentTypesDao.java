/*
 * Stores the price name for each document type id in document_types, using the database passed to
 * the constructor for every call. save rebuilds the table from a protobuf list, and get reads one
 * type back as a DocType.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.db.DocType;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;

/**
 * Zarządza typami dokumentów potrzebnymi do ustalenia 
 * domyślnej nazwy ceny.
 */
public class DocumentTypesDao {
	private static final String TABLE = "document_types";
	private static final String[] COLUMNS = {"dt_id", "dt_price_name"};
	
	private final SQLiteDatabase mDb;
	
	public DocumentTypesDao(SQLiteDatabase db) {
		mDb = db;
	}
	
	public void save(List<SchematyProto.TypDok> list) {
		// A null list leaves the table unchanged, while an empty list clears it.
		if (list != null) {
			deleteAll(mDb);
			for (SchematyProto.TypDok value : list) {
				mDb.insert( TABLE, null, getCv(value));
			}
		}
	}

	private ContentValues getCv(SchematyProto.TypDok doc) {
		ContentValues cv = new ContentValues();
		cv.put("dt_id", doc.getTypDokumentu());
		cv.put("dt_price_name", doc.getNazwaCeny());
		return cv;
	}

	public DocType get(int typeId) {
		Cursor c = mDb.query(TABLE, COLUMNS, "dt_id" +"=?", new String[]{String.valueOf(typeId)}, null, null, null);
		DocType docType = null;
		// Returns null when the id is absent; if the id appears more than once, only the first row
		// is used.
		if (c.moveToFirst()) {
			docType = getInstance(c);
		}
		c.close();
		return docType;
	}

	private void deleteAll(SQLiteDatabase db) {
		db.delete(TABLE, null, null);
	}

	private DocType getInstance(Cursor c) {
		return new DocType(c.getInt(0), c.getString(1));
	}
}
