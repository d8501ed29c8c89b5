/*
 * Keeps each user's rights in SQLite as one authorizations row, plus child rows in
 * document_type_authorizations and stock_authorizations linked to it by au_id. save removes
 * whatever a user already has and writes the new rows inside one transaction. get reads the parent
 * row first and only then the two child tables, using the parent's id, to build a
 * ComplexAuthorizations. When the parent row is missing, get returns LegacyAuthorizations instead.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.protobuf.AuthorizationsProto;

/**
 * Stores the rights the server sends for a user (tables authorizations,
 * document_type_authorizations, stock_authorizations) and gives them back. A user with no stored
 * rights gets LegacyAuthorizations, built from the picking parameters of the company.
 */
public class AuthorizationsDao {
	private final int mErpType;
	private final SQLiteDatabase mDb;
	private final TowaryParametry mTowaryParametry;
	/**
	 * Read only by get, when it has to fall back to LegacyAuthorizations.
	 */
	private final ParametersDao mParamDao = new ParametersDao();

	public AuthorizationsDao(int erpType, SQLiteDatabase db, TowaryParametry towaryParametry, DbSettingsProvider settings) {
		mErpType = erpType;
		mDb = db;
		mTowaryParametry = towaryParametry;
	}

	/**
	 * Replaces what is stored for auth's user. null (a server without this order) changes nothing.
	 * Foreign keys are off on this database, so the rows of both child tables are deleted here.
	 * Fields an older server does not send keep the column defaults (edit prices, pick without
	 * scanning and send unfinished picking allowed).
	 */
	public void save(AuthorizationsProto.Authorizations auth) {
		if (auth == null)
			return;
		// If any insert throws, endTransaction runs without setTransactionSuccessful and rolls
		// everything back, so the user's old rows stay in place.
		mDb.beginTransaction();
		try {
			long id = findId(auth.getUser());
			// The child rows are deleted before their parent row because no foreign key cascades
			// the delete.
			if (id >= 0) {
				String[] args = {String.valueOf(id)};
				mDb.delete("document_type_authorizations", "dta_auth_id=?", args);
				mDb.delete("stock_authorizations", "sa_auth_id=?", args);
				mDb.delete("authorizations", "au_id=?", args);
			}
			ContentValues cv = new ContentValues();
			cv.put("au_user", auth.getUser());
			cv.put("au_create_partner", auth.getCreatePartner());
			cv.put("au_view_partner", auth.getViewPartner());
			cv.put("au_create_article", auth.getCreateArticle());
			cv.put("au_edit_article", auth.getEditArticle());
			// An absent field stores true, while a sent field stores its own value, e.g. a sent
			// false stores false.
			cv.put("au_price1", !auth.hasViewAndEditPrice1() || auth.getViewAndEditPrice1());
			cv.put("au_price2", !auth.hasViewAndEditPrice2() || auth.getViewAndEditPrice2());
			cv.put("au_price3", !auth.hasViewAndEditPrice3() || auth.getViewAndEditPrice3());
			cv.put("au_view_price1", auth.getViewPrice1());
			cv.put("au_view_price2", auth.getViewPrice2());
			cv.put("au_view_price3", auth.getViewPrice3());
			// id now holds the au_id of the inserted row, and every child row written below links
			// to it.
			id = mDb.insertOrThrow("authorizations", null, cv);

			for (AuthorizationsProto.DocumentTypeAuthorization doc : auth.getDocumentTypesList()) {
				cv = new ContentValues();
				cv.put("dta_auth_id", id);
				cv.put("dta_document_type", doc.getDocumentType());
				cv.put("dta_create", doc.getCreateDocument());
				cv.put("dta_picking", doc.getPicking());
				cv.put("dta_picking_add_position", doc.getPickingAddPosition());
				cv.put("dta_picking_exceed_quantity", doc.getPickingExceedQuantity());
				cv.put("dta_view_availability", doc.getViewAvailability());
				cv.put("dta_pick_without_scanning", !doc.hasPickWithoutScanning() || doc.getPickWithoutScanning());
				cv.put("dta_send_unfinished_picking", !doc.hasSendUnfinishedPicking() || doc.getSendUnfinishedPicking());
				// CONFLICT_REPLACE means that a row breaking a unique constraint replaces the
				// stored one, so the later entry wins.
				mDb.insertWithOnConflict("document_type_authorizations", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			for (int stock : auth.getStocksList()) {
				cv = new ContentValues();
				cv.put("sa_auth_id", id);
				cv.put("sa_stock_id", stock);
				// CONFLICT_IGNORE means that a row breaking a constraint is skipped and the row
				// already stored is kept.
				mDb.insertWithOnConflict("stock_authorizations", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * The stored rights of user, or LegacyAuthorizations when none are stored.
	 */
	public Authorizations get(String user) {
		Cursor c = mDb.rawQuery("SELECT au_id, au_create_article, au_edit_article, au_create_partner, au_view_partner,"
				+ " au_price1, au_view_price1, au_price2, au_view_price2, au_price3, au_view_price3"
				+ " FROM authorizations WHERE au_user=?", new String[]{user});
		ComplexAuthorizations auth = null;
		// Only the first matching row is read. Columns are read by index in the SELECT's order,
		// and any nonzero int counts as true.
		if (c.moveToFirst()) {
			auth = new ComplexAuthorizations();
			auth.id = c.getInt(0);
			auth.user = user;
			auth.erpType = mErpType;
			auth.createArticle = c.getInt(1) != 0;
			auth.editArticle = c.getInt(2) != 0;
			auth.createPartner = c.getInt(3) != 0;
			auth.viewPartner = c.getInt(4) != 0;
			auth.price1 = c.getInt(5) != 0;
			auth.viewPrice1 = c.getInt(6) != 0;
			auth.price2 = c.getInt(7) != 0;
			auth.viewPrice2 = c.getInt(8) != 0;
			auth.price3 = c.getInt(9) != 0;
			auth.viewPrice3 = c.getInt(10) != 0;
		}
		// The cursor is closed here, before the fallback can return.
		c.close();
		if (auth == null) {
			// The second flag is the negation of getBlokujNadmierneIlosciKompl, so when that
			// getter returns true the legacy rights give false.
			return new LegacyAuthorizations(mErpType,
					mTowaryParametry.getDodawanieTowarowNaKompletacji(),
					!mTowaryParametry.getBlokujNadmierneIlosciKompl(),
					mParamDao.getBoolean(mDb, ParametersDao.SHOW_STOCK_IN_INVENTORY));
		}

		// The same au_id argument serves both child queries.
		String[] args = {String.valueOf(auth.id)};
		auth.documentTypes = new ArrayList<>();
		c = mDb.rawQuery("SELECT dta_document_type, dta_create, dta_picking, dta_picking_add_position,"
				+ " dta_picking_exceed_quantity, dta_view_availability, dta_pick_without_scanning, dta_send_unfinished_picking"
				+ " FROM document_type_authorizations WHERE dta_auth_id=?", args);
		while (c.moveToNext()) {
			ComplexDocTypeAuth doc = new ComplexDocTypeAuth();
			doc.authId = auth.id;
			doc.docType = c.getInt(0);
			doc.create = c.getInt(1) != 0;
			doc.picking = c.getInt(2) != 0;
			doc.pickingAddPosition = c.getInt(3) != 0;
			doc.pickingExceedQuantity = c.getInt(4) != 0;
			doc.viewAvailability = c.getInt(5) != 0;
			doc.pickWithoutScanning = c.getInt(6) != 0;
			doc.sendUnfinishedPicking = c.getInt(7) != 0;
			auth.documentTypes.add(doc);
		}
		c.close();

		// A HashSet keeps one entry for each stock id, even if the table repeats it.
		auth.stocks = new HashSet<>();
		c = mDb.rawQuery("SELECT sa_stock_id FROM stock_authorizations WHERE sa_auth_id=?", args);
		while (c.moveToNext()) {
			auth.stocks.add(c.getInt(0));
		}
		c.close();
		return auth;
	}

	/**
	 * au_id of user's row, or -1.
	 */
	private long findId(String user) {
		Cursor c = mDb.rawQuery("SELECT au_id FROM authorizations WHERE au_user=?", new String[]{user});
		// Returns -1 when there is no row, which save treats as having nothing to delete.
		long id = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return id;
	}
}
