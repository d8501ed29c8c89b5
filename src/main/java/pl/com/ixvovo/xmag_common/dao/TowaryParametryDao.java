/*
 * Holds the product and document parameter set as key-value entries through ParametersDao and
 * builds a TowaryParametry object from them. setParameters writes a received
 * SchematyProto.TowaryParametry and compares field ids and price names with the previously stored
 * values, asking the settings provider to resync products or prices when they changed. get serves
 * the assembled object from a cache and rebuilds it from the stored keys after setParameters
 * clears that cache. getParametersDeprecated reads the same data from an older dedicated table.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.protobuf.SchematyProto;
import pl.com.ixvovo.xmag_common.util.SimpleCache;

/**
 * DAO handling parameters record
 */
public class TowaryParametryDao implements Delegates.Supplier<TowaryParametry> {
	/**
	 * Handling of simple key-value parameters table
	 */
	private ParametersDao mParamDao;
	/**
	 * In-memory cache
	 */
	private SimpleCache<TowaryParametry> mCache = new SimpleCache<>(15);
	/**
	 * Database used by all parameter reads and writes of this instance; it is fixed at
	 * construction.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Receives resync requests from setParameters and supplies the picking setting for the legacy
	 * reader.
	 */
	private DbSettingsProvider mDbSettingsProvider;
	private final ExtraFieldsDao mExtraFieldsDao;

	public TowaryParametryDao(SQLiteDatabase db, DbSettingsProvider dbSettingsProvider) {
		mDbSettingsProvider = dbSettingsProvider;
		mDb = db;

		mExtraFieldsDao = ExtraFieldsDao.getInstance();
		mParamDao = new ParametersDao();
	}

	public void setParameters(SchematyProto.TowaryParametry parametry) {
		mParamDao.setBoolean(mDb, "numeric_ean", parametry.getEanNumeryczny());
		mParamDao.setBoolean(mDb, "new_positions_in_picking", parametry.getDodawanieTowarowWKompletacji());
		mParamDao.setBoolean(mDb, "disable_picking_quantity_excess", parametry.getBlokujNadmierneIlosciKompl());
		mParamDao.setString(mDb, "package_name1", parametry.getOpakowanie1());
		mParamDao.setString(mDb, "package_name2", parametry.getOpakowanie2());
		mParamDao.setString(mDb, "package_name3", parametry.getOpakowanie3());
		mParamDao.setString(mDb, "partner_update_timestamp_remote", parametry.getDataZmianyKontr());

        // Old values must be obtained before the field and price keys below are overwritten, since
        // they are the basis of the comparisons. get may return the cached object.
        TowaryParametry oldParam = get();
		// Example: a stored field1 id of 3 and an incoming pole1 of 5 make towaryNeedUpdate true,
		// so product data is marked for resync and all field keys are rewritten.
		boolean towaryNeedUpdate = (oldParam != null) &&
                (parametry.getPole1() != oldParam.getPole1().getId() ||
                 parametry.getPole2() != oldParam.getPole2().getId() ||
				 parametry.getPole3() != oldParam.getPole3().getId() ||
                 parametry.getPole4() != oldParam.getPole4().getId());

		boolean cenyNeedUpdate = (oldParam != null) &&
				(!parametry.getCena1().equals(oldParam.getCena1()) ||
				!parametry.getCena2().equals(oldParam.getCena2()) ||
				!parametry.getCena3().equals(oldParam.getCena3()));

        // A change of the position field alone does not trigger a resync, but it still causes the
        // field and price keys to be stored.
        boolean otherChanged = (oldParam == null) ||
                (oldParam.getPozycjaPole1().getId() != parametry.getPozycjaPole1());

		if (towaryNeedUpdate) {
			mDbSettingsProvider.requireSync("towary");
		}
		if (cenyNeedUpdate) {
			mDbSettingsProvider.requireSync("ceny");
		}
        if (towaryNeedUpdate || cenyNeedUpdate || otherChanged)
        {
            mParamDao.setLong(mDb, "field1_id", parametry.getPole1());
            mParamDao.setLong(mDb, "field2_id", parametry.getPole2());
            mParamDao.setLong(mDb, "field3_id", parametry.getPole3());
            mParamDao.setLong(mDb, "field4_id", parametry.getPole4());
            mParamDao.setLong(mDb, "position_field1_id", parametry.getPozycjaPole1());
			mParamDao.setString(mDb, "price1_name", parametry.getCena1());
			mParamDao.setString(mDb, "price2_name", parametry.getCena2());
			mParamDao.setString(mDb, "price3_name", parametry.getCena3());
        }
		// Clears the cache so the next get rebuilds the object from the keys just written.
		mCache.clearCache();
	}
	
	@Override
	public TowaryParametry get() {
		TowaryParametry parameters = mCache.get();
		if (parameters == null) {
			// Argument order must match the TowaryParametry constructor. Integer keys are stored
			// as long and narrowed to int.
			parameters = new TowaryParametry(
				(int)mParamDao.getLong(mDb, "field1_id"),
				(int)mParamDao.getLong(mDb, "field2_id"),
				(int)mParamDao.getLong(mDb, "field3_id"),
				(int)mParamDao.getLong(mDb, "field4_id"),
				(int)mParamDao.getLong(mDb, "position_field1_id"),
                mParamDao.getString(mDb, "price1_name"),
                mParamDao.getString(mDb, "price2_name"),
                mParamDao.getString(mDb, "price3_name"),
				mParamDao.getBoolean(mDb, "numeric_ean"),
				mParamDao.getBoolean(mDb, "new_positions_in_picking"),
                mParamDao.getBoolean(mDb, "disable_picking_quantity_excess"),
                mParamDao.getString(mDb, "package_name1"),
                mParamDao.getString(mDb, "package_name2"),
                mParamDao.getString(mDb, "package_name3"),
				mDb,
				mExtraFieldsDao);
            mCache.set(parameters);
		}
		return parameters;
	}

	/**
	 * Reads parameters from the legacy {@code towary_parametry} table.
	 * @param db database instance
	 * @return parameters proto or {@code null} if the table is empty
	 */
	@Deprecated
	public SchematyProto.TowaryParametry getParametersDeprecated(SQLiteDatabase db) {
		// Distinct query of which only the first row is used; a table with no rows gives null.
		Cursor c = db.query(true, "towary_parametry",
				new String[] {
						"twp_cena1",
						"twp_cena2",
						"twp_cena3",
						"twp_pole1",
						"twp_pole2",
						"twp_pole3",
						"twp_pole4",
						"twp_numeric_ean"
				}, null, null, null, null, null, null);
		SchematyProto.TowaryParametry p = null;
		if (c.moveToFirst()) {
			// The picking flag is not present in this table, so it comes from the settings
			// provider, defaulting to true.
			p = SchematyProto.TowaryParametry.newBuilder()
				.setCena1(c.getString(0))
				.setCena2(c.getString(1))
				.setCena3(c.getString(2))
				.setPole1(c.getInt(3))
				.setPole2(c.getInt(4))
				.setPole3(c.getInt(5))
				.setPole4(c.getInt(6))
				.setEanNumeryczny(c.getInt(7) != 0)
				.setDodawanieTowarowWKompletacji(mDbSettingsProvider.getBoolean("pref_completion_extending_enabled", true))
				.build();
		}
		c.close();
		return p;
	}
}
