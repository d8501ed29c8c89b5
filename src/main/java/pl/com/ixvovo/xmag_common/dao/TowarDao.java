/*
 * Reads and writes article rows of the towary table in an SQLite database. Each query joins prices
 * from ceny. Stock comes from stany, either for one warehouse or summed over all of them. Extra
 * codes come from wielokody and serial numbers from numery_seryjne. All four column lists below
 * start with the same eighteen columns, and the three used in queries add two stock columns, so
 * fillArticleFromCursor can read any result by position. Save writes the main row and then passes
 * the related tables to the helper DAOs. Articles created locally get negative ids, which
 * updateIdSgt later renumbers in each table it lists.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.LookupFields;
import pl.com.ixvovo.xmag_common.util.CursorUtils;

public class TowarDao extends ProtoArticleDao {
	
//	===== Table =====
	private static final String ALL_COLUMNS_WITH_STOCK_SUM = "tow_id,tow_symbol,tow_ean,tow_nazwa,tow_vat_id," +
			"tow_pole1,tow_pole2,tow_pole3,tow_pole4,tow_grupa_id," +
			"tow_jm_podst," +
			"cen_cena1,cen_cena2,cen_cena3," +
			"tow_status,tow_rodzaj,tow_jm_zak,tow_jm_sprz," +
			"SUM(sta_stan),SUM(sta_rezerwa)";

	/**
	 * Stock of a single warehouse, always used with FROM_STANY; its warehouse placeholder comes
	 * before any WHERE placeholder, so the warehouse id must be bound first.
	 */
	private static final String ALL_COLUMNS_WITH_STOCK = "tow_id,tow_symbol,tow_ean,tow_nazwa,tow_vat_id," +
			"tow_pole1,tow_pole2,tow_pole3,tow_pole4,tow_grupa_id," +
			"tow_jm_podst," +
			"cen_cena1,cen_cena2,cen_cena3," +
			"tow_status,tow_rodzaj,tow_jm_zak,tow_jm_sprz," +
			"sta_stan,sta_rezerwa";
	
	/**
	 * The literal '0' columns keep the twenty-column shape when stock is not wanted, so
	 * fillArticleFromCursor still finds indexes 18 and 19.
	 */
	private static final String ALL_COLUMNS_WITH_ZERO_STOCK = "tow_id,tow_symbol,tow_ean,tow_nazwa,tow_vat_id," +
			"tow_pole1,tow_pole2,tow_pole3,tow_pole4,tow_grupa_id," +
			"tow_jm_podst," +
			"cen_cena1,cen_cena2,cen_cena3," +
			"tow_status,tow_rodzaj,tow_jm_zak,tow_jm_sprz," +
			"'0','0'";
	
	private static final String ALL_COLUMNS_EXCEPT_STOCK = "tow_id,tow_symbol,tow_ean,tow_nazwa,tow_vat_id," +
			"tow_pole1,tow_pole2,tow_pole3,tow_pole4,tow_grupa_id," +
			"tow_jm_podst," +
			"cen_cena1,cen_cena2,cen_cena3," +
			"tow_status,tow_rodzaj,tow_jm_zak,tow_jm_sprz";

	private static final String FROM_CENY = " LEFT JOIN ceny ON tow_id=cen_towar_id";
	private static final String FROM_SN = " INNER JOIN numery_seryjne ON tow_id=snr_towar_id";
	/**
	 * The warehouse filter sits in the join condition, not in WHERE, so articles with no stock row
	 * in that warehouse are still returned, with NULL stock.
	 */
	private static final String FROM_STANY = " LEFT JOIN stany ON tow_id=sta_towar_id AND sta_magazyn_id=?";
	private static final String FROM_STANY_SUM = " LEFT JOIN stany ON tow_id=sta_towar_id";
	private static final String FROM_WIELOKODY = " INNER JOIN wielokody ON tow_id=wie_towar_id";
	/**
	 * An article counts as local when its id is negative (created on the device) or when Save
	 * stored status 1 (SGT_ZMODYFIKOWANY) for it.
	 */
	private static final String WHERE_ARTICLE_IS_LOCAL = "tow_id<0 OR tow_status=1";
	private static final String WHERE_WIELOKOD_EQ = "wie_ean=?";
	
	/**
	 * The helper DAOs below are used by Save to write the related tables and by
	 * fillNestedStructures to read them back.
	 */
	private WielokodyDao mWielokodyDao = new WielokodyDao();
	
	private JednostkiDodatkoweDao mJednostkiDodatkoweDao = new JednostkiDodatkoweDao();
	
	private CenyDao mCenyDao = new CenyDao();
	
	private TowarCechaDao mCechy = new TowarCechaDao();
	
	private SkladnikiDao mSkladniki = new SkladnikiDao();

	/**
	 *  Utworzenie zestawu <b>ContentValues</b> do zapisu do bazy danych
	 * @param towar			Towar, który ma zostać zapisany
	 * @return
	 * 				Zestaw <b>ContentValues</b>
	 */
	private ContentValues GetAllContentValues(Towar towar, int idForNewArticle){
	    ContentValues values = new ContentValues();
		values.put("tow_nazwa", towar.mNazwa);
		// An empty EAN is stored as NULL, and an equality test such as tow_ean=? never matches
		// NULL.
		values.put("tow_ean", (towar.mEan.isEmpty()) ? null : towar.mEan);
		values.put("tow_vat_id", towar.mIdVat);
		values.put("tow_symbol", towar.mSymbol);
		values.put("tow_pole1", towar.mPole1);
		values.put("tow_pole2", towar.mPole2);
		values.put("tow_pole3", towar.mPole3);
		values.put("tow_pole4", towar.mPole4);
		values.put("tow_grupa_id", towar.mIdGrupy);
		// The caller supplies the id: a fresh negative one for an insert, or the existing one when
		// the row is replaced.
		values.put("tow_id", idForNewArticle);
		values.put("tow_jm_podst", towar.mJmPodst);
		values.put("tow_status",  (towar.mZmodyfikowany) ? StatusTowaru.SGT_ZMODYFIKOWANY : StatusTowaru.SGT_NIEZMODYFIKOWANY);
		values.put("tow_jm_zak", towar.mJmZak);
		values.put("tow_jm_sprz", towar.mJmSprz);
		values.put("tow_rodzaj", towar.mRodzaj);

	    return values;
	}

	/**
	 *  Odczyt towaru po numerze seryjnym
	 * @param sn			Numer seryjny
	 * @param idMagazynu	Identyfikator magazynu
	 * @param database		Baza danych
	 * @return
	 */
	public Towar findBySn(String sn, int idMagazynu, SQLiteDatabase database){
		// Stock is not read, and the warehouse only selects the serial-number row; when several
		// rows match, only the first is used.
		Towar result = null;
		String sql = "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+
				" FROM towary"+
				FROM_CENY+
				FROM_SN+
				" WHERE snr_serial_nr=? AND snr_magazyn_id=?";
		Cursor c = database.rawQuery(sql, new String[] {sn, String.valueOf(idMagazynu)});
		if (c.moveToFirst()){
			result = fillArticleFromCursor(c, new Towar(), 0, false);
		}
		c.close();
		return result;
	}
	/**
	 * Joins one placeholder per active flag with OR; for example, ean and extraField2 give
	 * "tow_ean=? OR tow_pole2=?". With no flags it returns an empty string, so callers check
	 * getActiveLookupFields first.
	 */
	private String getWhereByLookupFields(LookupFields fields){
		StringBuilder sb = new StringBuilder();
		if (fields.ean){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_ean=?");
		}
		if (fields.symbol){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_symbol=?");
		}
		if (fields.extraField1){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_pole1=?");
		}
		if (fields.extraField2){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_pole2=?");
		}
		if (fields.extraField3){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_pole3=?");
		}
		if (fields.extraField4){
			if (sb.length() > 0)
				sb.append(" OR ");
			sb.append("tow_pole4=?");
		}
		return sb.toString();
	}
	/**
	 * Equals the number of placeholders emitted by getWhereByLookupFields, and callers use it to
	 * size the argument array.
	 */
	private int getActiveLookupFields(LookupFields fields){
		return (fields.ean ? 1 : 0) +
				(fields.symbol ? 1 : 0) +
				(fields.extraField1 ? 1 : 0) +
				(fields.extraField2 ? 1 : 0) +
				(fields.extraField3 ? 1 : 0) +
				(fields.extraField4 ? 1 : 0);
	}
	/**
	 * Returns the first matching article, or null, paired with true only when the match came
	 * through the wielokody fallback. With no active lookup field it returns (null, false) without
	 * querying.
	 */
	public Pair<Towar, Boolean> findBySelectedFields(String value, LookupFields fields, int warehouseId, SQLiteDatabase database){
		Towar result = null;
		boolean scannedWielokod = false;
		int activeFields = getActiveLookupFields(fields);
		if (activeFields == 0)
			return new Pair<>(result, scannedWielokod);

		String whereSql = getWhereByLookupFields(fields);
		String sql;
		String args[];
		// A warehouse id of 0 means stock summed over all warehouses.
		if (warehouseId == 0){
			sql = "SELECT "+ALL_COLUMNS_WITH_STOCK_SUM+
					" FROM towary"+
					FROM_CENY+
					FROM_STANY_SUM+
					" WHERE "+
					whereSql+
					" GROUP BY tow_id";
			args = new String[activeFields];
			Arrays.fill(args, value);
		}
		else {
			sql = "SELECT "+ALL_COLUMNS_WITH_STOCK+
					" FROM towary"+
					FROM_CENY+
					FROM_STANY+
					" WHERE "+
					whereSql;
			// For example, two active fields and warehouse 5 give {"5", value, value}; the
			// warehouse goes first because the JOIN placeholder precedes those in WHERE.
			args = new String[activeFields+1];
			Arrays.fill(args, 1, args.length, value);
			args[0] = String.valueOf(warehouseId);
		}
		Cursor c = database.rawQuery(sql, args);
		if (c.moveToFirst()){
			result = fillArticleFromCursor(c, new Towar(), warehouseId, true);
		}
		else if (fields.ean) { //szukaj po wielokodach
			if (warehouseId == 0){
				sql = "SELECT "+ALL_COLUMNS_WITH_STOCK_SUM+
						" FROM towary"+
						FROM_CENY+
						FROM_WIELOKODY+
						FROM_STANY_SUM+
						" WHERE "+WHERE_WIELOKOD_EQ+
						" GROUP BY tow_id";
				args = new String[]{value};
			} else {
				sql = "SELECT "+ALL_COLUMNS_WITH_STOCK+
						" FROM towary"+
						FROM_CENY+
						FROM_WIELOKODY+
						FROM_STANY+
						" WHERE "+WHERE_WIELOKOD_EQ;
				args = new String[]{String.valueOf(warehouseId), value};
			}
			// The first cursor is closed before the variable is reused for the second query.
			c.close();
			c = database.rawQuery(sql, args);
			if (c.moveToFirst()) {
				result = fillArticleFromCursor(c, new Towar(), warehouseId, true);
				scannedWielokod = true;
			}
		}
		c.close();
		return new Pair<>(result, scannedWielokod);
	}
	/**
	 * With id 0 it inserts under a new negative id and stores that id on the object only on
	 * success. Otherwise it replaces the whole row under the existing id. Related tables are
	 * written only when the main row was stored, and the result is true when insertWithOnConflict
	 * returned a positive row id.
	 */
	public boolean Save(Towar towar, SQLiteDatabase database, boolean markIfModified) {
		boolean res = false;
		if (towar != null){
			if (towar.mIdTowaru == 0) {// towar nie nadany przez sgt - wstawic
				int id = (int)getIdForNewArticle(database);
				res = database.insertWithOnConflict("towary", null,
						GetAllContentValues(towar, id),
						SQLiteDatabase.CONFLICT_ROLLBACK) > 0;
				if (res)
					towar.mIdTowaru = id;
			} else {
				// The modified flag is set only for positive ids when requested. Negative-id
				// articles keep status 0 yet still count as local through tow_id<0.
				towar.mZmodyfikowany = (towar.mIdTowaru > 0 && markIfModified);
				res = database.insertWithOnConflict("towary", null,
						GetAllContentValues(towar, towar.mIdTowaru),
						SQLiteDatabase.CONFLICT_REPLACE) > 0;
			}
			if (res){
				mWielokodyDao.saveCodes(towar, database);
				mJednostkiDodatkoweDao.saveUnits(towar, database);
				mCenyDao.savePrices(towar, database);
				mCechy.saveProperties(towar, database);
				mSkladniki.saveIngredients(towar, database);
			}
		}
		return res;
	}
	// Lokalnie tworzone towary dostają kolejne ujemne identyfikatory, zaczynając od -2
	private long getIdForNewArticle(SQLiteDatabase database){
		// Yields -2 when the table is empty or every id is positive; otherwise it yields one below
		// the smallest id, e.g. a minimum of -5 gives -6.
		String sql = "SELECT(CASE WHEN MIN(tow_id)>0 OR COUNT(*)==0 THEN -2 ELSE MIN(tow_id)-1 END) FROM towary";
		return CursorUtils.simpleQueryForLong(database, sql, null);
	}

	/**
	 * Usunięcie towaru wraz z wielokodami, statnami, cenami i jednostkami dodatkowymi
	 * @param id_towaru		Identyfikator towaru do usunięcia
	 * @param database		Baza danych
	 */
	public void delete(int id_towaru, SQLiteDatabase database){
		// Rows in the dependent tables are removed by article id before the towary row itself; the
		// same single argument serves every delete.
		String args[] = new String[]{String.valueOf(id_towaru)};
		database.delete("wielokody","wie_towar_id =?",args);
		database.delete("jm_dodatkowe","jmd_towar_id =?",args);
		database.delete("ceny","cen_towar_id =?",args);
		database.delete("stany","sta_towar_id =?",args);
		database.delete("numery_seryjne","snr_towar_id =?",args);
		database.delete("towar_cecha","twc_id_towaru =?",args);
		database.delete("skladniki","skl_id_towaru =?",args);
		database.delete("towary","tow_id =?",args);
	}

	/**
	 * Searches only the main row's columns, with no wielokody fallback. Returns 0 when no lookup
	 * field is active; otherwise it returns what CursorUtils.simpleQueryForInt reads from the
	 * query's cursor.
	 */
	public int findArticleIdByLookupFields(String value, LookupFields fields, SQLiteDatabase database){
		int activeFields = getActiveLookupFields(fields);
		if (activeFields == 0)
			return 0;
		String whereSql = getWhereByLookupFields(fields);
		String[] args = new String[activeFields];
		Arrays.fill(args, value);
		return CursorUtils.simpleQueryForInt(
				database.query(
						"towary",
						new String[]{"tow_id"},
						whereSql,
						args, null, null, null));
	}
	/**
	 * Odczytanie z bazy towarów po wybranych kryteriach
	 *
	 * @param crit					kryteria
	 * @param fillQuantities		czy uzupelnic stanami
	 * @param idMagazynu			identyfikator magazynu
	 * @param database				baza danych
	 *
	 * @return
	 * 			Lista towarów (ilosci tylko jesli o to pytano)
	 */
	public ArrayList<Towar> FindByCriterions(ArticleCriterion crit, boolean fillQuantities, int idMagazynu, SQLiteDatabase database){
		// Every row is filled with the same warehouse id and fillQuantities flag that shaped the
		// query.
		Cursor c = FindCursorByCriterions(crit, fillQuantities, idMagazynu, database);
		ArrayList<Towar> result = new ArrayList<>(c.getCount());
		int i = 0;
		while (c.moveToNext()){
			result.add(i, fillArticleFromCursor(c, new Towar(), idMagazynu, fillQuantities));
			++i;
		}
		c.close();
		return result;
	}
	/**
	 * Reads columns by position: 11–13 prices, 14 status (1 sets the modified flag), 18–19 stock
	 * and reservation. The EAN goes through getNotNullString because an empty EAN is stored as
	 * NULL. The argument order of fill differs from the column order.
	 */
	public Towar fillArticleFromCursor(Cursor c, Towar t, int idMagazynu, boolean fillQuantities){
		t.fill(c.getInt(0), c.getString(1), CursorUtils.getNotNullString(c, 2), c.getString(3),
				c.getInt(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
				c.getInt(9), c.getString(10),
				c.getDouble(18), c.getDouble(19),
				c.getInt(14) == 1, c.getDouble(11), c.getDouble(12), c.getDouble(13),
				c.getInt(15), c.getString(16), c.getString(17), idMagazynu, fillQuantities, true);
		return t;
	}
	/**
	 * Odczytanie z bazy towarów po wybranych kryteriach
	 *
	 * @param crit					kryteria
	 * @param fillQuantities		czy uzupełniać stanami
	 * @param idMagazynu			identyfikator magazynu
	 * @param database				baza danych
	 *
	 * @return
	 * 			Kursor z wszystkimi kolumnami towaru (ilości tylko, jeśli o to pytano)
	 */
	public Cursor FindCursorByCriterions(ArticleCriterion crit, boolean fillQuantities, int idMagazynu, SQLiteDatabase database){
		// Criteria are ANDed together. Text criteria use LIKE with % on both sides, while group
		// and kind use equality. n counts placeholders, not conditions: the EAN condition adds two
		// because it also searches wielokody through a subquery.
		ArrayList<String> conditions = new ArrayList<>();
		boolean symbolEmpty = crit.getParamTowary().getPSymbol().isEmpty();
		boolean eanEmpty = crit.getParamTowary().getPEan().isEmpty();
		boolean nameEmpty = crit.getParamTowary().getPNazwa().isEmpty();
		boolean idGrupyEmpty = crit.getParamTowary().getPIdGrupy() == 0;
		// Per-warehouse stock needs both a nonzero warehouse and fillQuantities. With warehouse 0,
		// fillQuantities selects summed stock instead.
		boolean qtyFill = idMagazynu != 0 && fillQuantities;
		boolean pole1Empty = crit.getPole1().isEmpty();
		boolean pole2Empty = crit.getPole2().isEmpty();
		boolean pole3Empty = crit.getPole3().isEmpty();
		boolean pole4Empty = crit.getPole4().isEmpty();
		boolean rodzajEmpty = (crit.getRodzaj() == 0);
		int n = 0;

		if (!symbolEmpty) {
			conditions.add("tow_symbol LIKE ? ");
			n++;
		}
		if (!eanEmpty) {
			conditions.add("(tow_ean LIKE ? OR tow_id IN (SELECT wie_towar_id FROM wielokody WHERE wie_ean LIKE ?))");
			n+=2;
		}
		if (!nameEmpty) {
			conditions.add("tow_nazwa LIKE ? ");
			n++;
		}
		if (!idGrupyEmpty) {
			conditions.add("tow_grupa_id =? ");
			n++;
		}
		if (!rodzajEmpty) {
			conditions.add("tow_rodzaj =?");
			n++;
		}
		if (!pole1Empty) {
			conditions.add("tow_pole1 LIKE ?");
			n++;
		}
		if (!pole2Empty) {
			conditions.add("tow_pole2 LIKE ?");
			n++;
		}
		if (!pole3Empty) {
			conditions.add("tow_pole3 LIKE ?");
			n++;
		}
		if (!pole4Empty) {
			conditions.add("tow_pole4 LIKE ?");
			n++;
		}
		String sql;
		String[] args;
		// With no criteria and no warehouse placeholder there is nothing to bind, so args is null.
		if (n <= 0 && !qtyFill){
			args = null;
			sql = (fillQuantities)
					? "SELECT "+ALL_COLUMNS_WITH_STOCK_SUM+" FROM towary"+FROM_CENY+FROM_STANY_SUM+" GROUP BY tow_id ORDER BY tow_symbol"
					: "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+" FROM towary"+FROM_CENY+" ORDER BY tow_symbol";
		}
		else {
			StringBuilder buffor = new StringBuilder();
			if (n > 0) {
				buffor.append(" WHERE ");
				buffor.append(conditions.get(0));
				for (int i = 1; i < conditions.size(); ++i) {
					buffor.append(" AND ");
					buffor.append(conditions.get(i));
				}
			}
			// When qtyFill is true but no criterion is set, the query has no WHERE and args holds
			// only the warehouse id.
			args = new String[qtyFill ? n+1 : n];
			int i = 0;

			if (fillQuantities){
				if (qtyFill) {
					args[i++] = String.valueOf(idMagazynu);
					buffor.insert(0, "SELECT "+ALL_COLUMNS_WITH_STOCK+" FROM towary"+FROM_CENY+FROM_STANY);
				}
				else {
					buffor.insert(0, "SELECT "+ALL_COLUMNS_WITH_STOCK_SUM+" FROM towary"+FROM_CENY+FROM_STANY_SUM);
					// GROUP BY goes after the WHERE clause and before the ORDER BY appended at the
					// end.
					buffor.append(" GROUP BY tow_id");
				}
			}
			else
				buffor.insert(0, "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+" FROM towary"+FROM_CENY);

			// Arguments must follow the order in which the conditions were added. For example,
			// symbol "AB", name "x" and warehouse 3 give {"3", "%AB%", "%x%"}.
			if (!symbolEmpty)
				args[i++] = "%"+crit.getParamTowary().getPSymbol()+"%";
			if (!eanEmpty) {
				args[i++] = "%"+crit.getParamTowary().getPEan()+"%";
				args[i++] = "%"+crit.getParamTowary().getPEan()+"%";
			}
			if (!nameEmpty)
				args[i++] = "%"+crit.getParamTowary().getPNazwa()+"%";
			if (!idGrupyEmpty)
				args[i++] = String.valueOf(crit.getParamTowary().getPIdGrupy());
			if (!rodzajEmpty)
				args[i++] = String.valueOf(crit.getRodzaj());
			if (!pole1Empty) {
				args[i++] = "%" + crit.getPole1() + "%";
			}
			if (!pole2Empty) {
				args[i++] = "%" + crit.getPole2() + "%";
			}
			if (!pole3Empty) {
				args[i++] = "%" + crit.getPole3() + "%";
			}
			if (!pole4Empty) {
				// This is the last possible argument, so the index is not advanced.
				args[i] = "%" + crit.getPole4() + "%";
			}
			sql = buffor.append(" ORDER BY tow_symbol").toString();
		}
		return database.rawQuery(sql, args);
	}

	/**
	 * Odczytanie z bazy towaru po podanym id
	 *
	 * @param fillArticleTree 		Czy uzyskać zagnieżdżone struktryr drzewiaste
	 * @param idMagazynu 			Identyfikator magazynu
	 *
	 * @return towar lub null, jeśli nie znaleziono
	 */
	public Towar FindByIdSgt(int id, boolean fillArticleTree, int idMagazynu, SQLiteDatabase database){
		// Warehouse 0 sums stock over all warehouses, while any other value reads that warehouse's
		// stock, bound before the id. The nested lists are loaded only when fillArticleTree is
		// set.
		Towar result = null;

		String sql;
		String[] args;
		if (idMagazynu == 0) {
			sql = "SELECT "+ALL_COLUMNS_WITH_STOCK_SUM+
					" FROM towary"+
					FROM_CENY+
					FROM_STANY_SUM+
					" WHERE tow_id=?"+
					" GROUP BY tow_id";
			args = new String[]{String.valueOf(id)};
		}
		else {
			sql = "SELECT "+ALL_COLUMNS_WITH_STOCK+
					" FROM towary"+
					FROM_CENY+
					FROM_STANY+
					" WHERE tow_id=?";
			args = new String[] {String.valueOf(idMagazynu), String.valueOf(id)};
		}
		Cursor c = database.rawQuery(sql, args);

		if (c.moveToFirst()) {
			result = fillArticleFromCursor(c, new Towar(), idMagazynu, true);
			if (fillArticleTree)
				fillNestedStructures(result, database);
		}
		c.close();
		return result;
	}

	private void fillNestedStructures(Towar t, SQLiteDatabase database) {
		//drzewo jednostek dodatkowych i wielokodów
		t.mJednostkiDodatkowe = mJednostkiDodatkoweDao.findByTowar(t.mIdTowaru, database);
		// The additional units are read first because the wielokody lookup receives that list.
		t.mKodyDodatkowe = mWielokodyDao.FindByTowar(t.mIdTowaru, t.mJednostkiDodatkowe, database);
		t.mCechy = mCechy.findByTowar(t, database);
		t.mSkladniki = mSkladniki.findByTowar(t, database);
	}
	
	//region Locally created and modified articles
	public int getLocallyCreatedOrModifiedArticlesCount(SQLiteDatabase database){
		// Counts rows matching WHERE_ARTICLE_IS_LOCAL, that is, negative ids plus rows stored with
		// status 1.
		String sql = "SELECT COUNT(*) FROM towary"+
				" WHERE "+WHERE_ARTICLE_IS_LOCAL;
		return CursorUtils.simpleQueryForInt(database, sql, null);
	}
	public int getLocallyCreatedArticlesCount(SQLiteDatabase database){
		String sql = "SELECT COUNT(*) FROM towary"+
				" WHERE tow_id<0";
		return CursorUtils.simpleQueryForInt(database, sql, null);
	}
	public int getCount(SQLiteDatabase database){
		String sql = "SELECT COUNT(*) FROM towary";
		return CursorUtils.simpleQueryForInt(database, sql, null);
	}
	public ArrayList<Towar> findLocallyCreatedOrModifiedArticles(boolean fillArticleTree, SQLiteDatabase database) {
		// Stock is not needed here, so the zero-stock columns are used and no warehouse is bound.
		String sql = "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+
				" FROM towary"+
				FROM_CENY+
				" WHERE "+WHERE_ARTICLE_IS_LOCAL;
		Cursor c = database.rawQuery(sql, null);
		ArrayList<Towar> result = new ArrayList<>(c.getCount());
		int i = 0;
		while (c.moveToNext()){
			Towar t = fillArticleFromCursor(c, new Towar(), 0, false);
			if (fillArticleTree)
				fillNestedStructures(t, database);
			result.add(i, t);
			++i;
		}
		c.close();
		return result;
	}
	public Towar findConflictingArticle(Towar artykul, SQLiteDatabase database) {
		// Finds another article, with a different id, whose EAN or symbol equals this one's. If
		// none is found and the EAN is not empty, it checks the additional codes. Only the first
		// match is returned.
		String sql = "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+
				" FROM towary"+
				FROM_CENY+
				" WHERE (tow_ean=? OR tow_symbol=?) AND tow_id<>?";
		String[] args = new String[]{artykul.mEan, artykul.mSymbol, String.valueOf(artykul.mIdTowaru)};
		Cursor c = database.rawQuery(sql, args);

		Towar result = null;
		if (c.moveToFirst())
			result = fillArticleFromCursor(c, new Towar(), 0, false);
		//wyszukać w wielokodach, jeśli nie znaleziono po symbolu i ean
		else if (!artykul.mEan.isEmpty()) {
			sql = "SELECT "+ALL_COLUMNS_WITH_ZERO_STOCK+
					" FROM towary"+
					FROM_WIELOKODY+
					FROM_CENY+
					" WHERE "+WHERE_WIELOKOD_EQ+" AND tow_id<>?";
			c.close();
			c = database.rawQuery(sql, new String[]{artykul.mEan, String.valueOf(artykul.mIdTowaru)});
			if (c.moveToFirst())
				result = fillArticleFromCursor(c, new Towar(), 0, false);
		}

		c.close();
		return result;
	}
	public void updateIdSgt(int idOld, int idSgt, SQLiteDatabase database) {
		// Moves a local article to the id given by idSgt across towary and each listed table,
		// including document lines in pozycje, and resets its status to 0. Ids that are not
		// positive are ignored.
		if (idSgt > 0) {
			String[] args = new String[]{String.valueOf(idSgt), String.valueOf(idOld)};
			database.execSQL("UPDATE towary SET tow_id=? , tow_status=0 WHERE tow_id=?", args);
			database.execSQL("UPDATE ceny SET cen_towar_id=? WHERE cen_towar_id=?", args);
			database.execSQL("UPDATE wielokody SET wie_towar_id=? WHERE wie_towar_id=?", args);
			database.execSQL("UPDATE jm_dodatkowe SET jmd_towar_id=? WHERE jmd_towar_id=?", args);
			database.execSQL("UPDATE stany SET sta_towar_id=? WHERE sta_towar_id=?", args);
			database.execSQL("UPDATE pozycje SET dokpoz_towar_id=? WHERE dokpoz_towar_id=?", args);
			database.execSQL("UPDATE towar_cecha SET twc_id_towaru=? WHERE twc_id_towaru=?", args);
			database.execSQL("UPDATE skladniki SET skl_id_towaru=? WHERE skl_id_towaru=?", args);
			database.execSQL("UPDATE numery_seryjne SET snr_towar_id=? WHERE snr_towar_id=?", args);
		}
	}
	public void updateStatusToDefault(int articleId, SQLiteDatabase database){
		// Status 0 clears the modified mark, so the article stops counting as local unless its id
		// is negative.
		database.execSQL("UPDATE towary SET tow_status=0 WHERE tow_id=?", new String[]{String.valueOf(articleId)});
	}
	public boolean hasCodes(SQLiteDatabase database, int articleId){
		String[] args = new String[]{String.valueOf(articleId)};
		// True when the main row has a non-empty EAN; otherwise true only if at least one
		// wielokody row belongs to the article.
		String inSimpleCode = CursorUtils.simpleQueryForString(database,
				"SELECT tow_ean FROM towary WHERE tow_id=?", args);
		if (inSimpleCode != null && !inSimpleCode.isEmpty())
			return true;
		return CursorUtils.simpleQueryForInt(database,
				"SELECT COUNT(*) FROM wielokody WHERE wie_towar_id=?", args) > 0;
	}
	public List<Uom> findUomListByArticle(int articleId, SQLiteDatabase database){
		// Lists the additional units first and then the basic unit with factor one. The basic unit
		// is left out when its lookup returns null.
		List<JednostkaDodatkowa> additionalUnits = mJednostkiDodatkoweDao.findByTowar(articleId, database);
		String basicUomSymbol = CursorUtils.simpleQueryForString(database,
				"SELECT tow_jm_podst FROM towary WHERE tow_id=?",
				new String[]{String.valueOf(articleId)});

		ArrayList<Uom> result = new ArrayList<>();
		for (JednostkaDodatkowa jd : additionalUnits) {
			result.add(new Uom(jd));
		}
		if (basicUomSymbol != null)
			result.add(new Uom(basicUomSymbol, BigDecimal.ONE));
		return result;
	}
	//endregion
	
	//region Interfaces
	private interface StatusTowaru {
		int SGT_NIEZMODYFIKOWANY = 0;
		int SGT_ZMODYFIKOWANY = 1;
	}
	//endregion
}
