/*
 * Holds product display parameters, merged from two stores. Price labels, extra-field ids and a
 * position value live in the single-row towary_parametry table, while the EAN, completion and
 * package-name settings live in SettingsProvider preferences. getParameters merges both into one
 * proto and caches it. setParameters writes the preferences at once, compares the rest with the
 * stored row, and rewrites the table and sets reconfiguration flags only when something changed.
 * The static cache must be cleared whenever either store changes, and setParameters does this
 * itself.
 */
package pl.zennonex.xmag.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.prefs.SettingsProvider;
import pl.zennonex.xmag.util.SimpleCache;

public class TowaryParametryDao {
    private Context mContext;
    /**
     * Static, so every instance shares one cached parameter set.
     */
    private static SimpleCache<SchematyProto.TowaryParametry> sCache = new SimpleCache<SchematyProto.TowaryParametry>(15);
    /**
     * The order must match the cursor indexes read in getParameters.
     */
    private String S_COLUMNS[] = new String[]{
            "twp_cena1"
            , "twp_cena2"
            , "twp_cena3"
            , "twp_pole1"
            , "twp_pole2"
            , "twp_pole3"
            , "twp_pole4"
            , "twp_pozycja_pole1"
    };

    public TowaryParametryDao(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The preference-backed fields are deliberately left out, since they are not stored in the
     * table.
     */
    private ContentValues GetAllContentValues(SchematyProto.TowaryParametry towaryParametry) {
        final ContentValues initialValues = new ContentValues();

        initialValues.put("twp_cena1", towaryParametry.cena1);
        initialValues.put("twp_cena2", towaryParametry.cena2);
        initialValues.put("twp_cena3", towaryParametry.cena3);
        initialValues.put("twp_pole1", towaryParametry.pole1);
        initialValues.put("twp_pole2", towaryParametry.pole2);
        initialValues.put("twp_pole3", towaryParametry.pole3);
        initialValues.put("twp_pole4", towaryParametry.pole4);
        initialValues.put("twp_pozycja_pole1", towaryParametry.pozycjaPole1);

        return initialValues;
    }

    public void setParameters(SchematyProto.TowaryParametry towaryParametry, SQLiteDatabase db) {
        // Preferences are written on every call, whether or not the table row changes.
        SettingsProvider.setBoolean(mContext, "pref_ean_numeric_only", towaryParametry.eanNumeryczny);
        SettingsProvider.setBoolean(mContext, "pref_completion_extending_enabled", towaryParametry.dodawanieTowarowWKompletacji);
        SettingsProvider.setString(mContext, "pref_package_name1", towaryParametry.opakowanie1);
        SettingsProvider.setString(mContext, "pref_package_name2", towaryParametry.opakowanie2);
        SettingsProvider.setString(mContext, "pref_package_name3", towaryParametry.opakowanie3);
        // Clearing first makes getParameters below re-read the table and the new preferences,
        // rather than compare against a cached object.
        TowaryParametryDao.clearCache();

        boolean isExtraFieldsChanged = false;
        boolean isPricesChanged = false;
        boolean isPozycjaPole1Changed = false;

        // This is null when the table has no row. In that case every change check passes and the
        // row is written.
        SchematyProto.TowaryParametry currentTowaryParametry = getParameters();

        if (currentTowaryParametry == null
                || towaryParametry.pole1 != currentTowaryParametry.pole1
                || towaryParametry.pole2 != currentTowaryParametry.pole2
                || towaryParametry.pole3 != currentTowaryParametry.pole3
                || towaryParametry.pole4 != currentTowaryParametry.pole4) {
            // The flag is only ever set to true here; this class never resets it.
            SettingsProvider.setBoolean(mContext, "extra_fields_reconfigured", true);
            isExtraFieldsChanged = true;
        }

        if (currentTowaryParametry == null
                || !towaryParametry.cena1.equals(currentTowaryParametry.cena1)
                || !towaryParametry.cena2.equals(currentTowaryParametry.cena2)
                || !towaryParametry.cena3.equals(currentTowaryParametry.cena3)) {
            SettingsProvider.setBoolean(mContext, "prices_reconfigured", true);
            isPricesChanged = true;
        }

        // A change in position sets no preference flag, but it still forces the table rewrite.
        if (currentTowaryParametry == null
                || currentTowaryParametry.pozycjaPole1 != towaryParametry.pozycjaPole1) {
            isPozycjaPole1Changed = true;
        }

        if (currentTowaryParametry == null || isExtraFieldsChanged || isPricesChanged || isPozycjaPole1Changed) {
            // Deleting before the insert keeps the table at a single row.
            db.delete("towary_parametry", null, null);
            db.insertWithOnConflict("towary_parametry", null, GetAllContentValues(towaryParametry), SQLiteDatabase.CONFLICT_REPLACE);
            // The getParameters call above cached the old row, so the cache is cleared again for
            // the next read to see the new one.
            TowaryParametryDao.clearCache();
        }
    }

    public SchematyProto.TowaryParametry getParameters() {
        SchematyProto.TowaryParametry result = sCache.get();
        if (result == null) {
            final SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
            final Cursor cursor = db.query(true, "towary_parametry", S_COLUMNS, null, null, null, null, null, null);
            // With no row the result is null and is not cached, so the next call queries again.
            if (cursor.moveToFirst()) {
                result = new SchematyProto.TowaryParametry();
                result.cena1 = cursor.getString(0);
                result.cena2 = cursor.getString(1);
                result.cena3 = cursor.getString(2);
                result.pole1 = cursor.getInt(3);
                result.pole2 = cursor.getInt(4);
                result.pole3 = cursor.getInt(5);
                result.pole4 = cursor.getInt(6);
                result.pozycjaPole1 = cursor.getInt(7);
                // When a preference is unset, the defaults are false for EAN, true for completion
                // and empty strings for package names.
                result.eanNumeryczny = SettingsProvider.getBoolean(mContext, "pref_ean_numeric_only", false);
                result.dodawanieTowarowWKompletacji = SettingsProvider.getBoolean(mContext, "pref_completion_extending_enabled", true);
                result.opakowanie1 = SettingsProvider.getString(mContext, "pref_package_name1", "");
                result.opakowanie2 = SettingsProvider.getString(mContext, "pref_package_name2", "");
                result.opakowanie3 = SettingsProvider.getString(mContext, "pref_package_name3", "");
                sCache.set(result);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * An older reader that takes the caller's database and uses no cache. It reads the EAN flag
     * from the twp_numeric_ean column instead of preferences, and leaves the package names and
     * pozycjaPole1 unset.
     */
    @Deprecated
    public SchematyProto.TowaryParametry getParametersDeprecated(SQLiteDatabase db) {
        final String S_COLUMNS[] = new String[]{
                "twp_cena1"
                , "twp_cena2"
                , "twp_cena3"
                , "twp_pole1"
                , "twp_pole2"
                , "twp_pole3"
                , "twp_pole4"
                , "twp_numeric_ean"
        };

        SchematyProto.TowaryParametry result = null;
        final Cursor cursor = db.query(true, "towary_parametry", S_COLUMNS, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            result = new SchematyProto.TowaryParametry();
            result.cena1 = cursor.getString(0);
            result.cena2 = cursor.getString(1);
            result.cena3 = cursor.getString(2);
            result.pole1 = cursor.getInt(3);
            result.pole2 = cursor.getInt(4);
            result.pole3 = cursor.getInt(5);
            result.pole4 = cursor.getInt(6);
            // Any nonzero stored value counts as true.
            result.eanNumeryczny = cursor.getInt(7) != 0;
            result.dodawanieTowarowWKompletacji = SettingsProvider.getBoolean(mContext, "pref_completion_extending_enabled", true);
        }
        cursor.close();
        return result;
    }

    public static void clearCache() {
        sCache.clearCache();
    }

}
