/*
 * Keeps application settings as text key/value rows in the parameters table and layers typed
 * accessors on top of them. Longs and booleans are written as decimal text through setString and
 * read back by parsing the result of getString, so every typed value depends on those two methods.
 * The string constants are the keys that callers pass in. getEntityData reads several of these
 * keys together into a Podmiot.
 */
package pl.com.ixvovo.xmag_common.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.util.CursorUtils;

public class ParametersDao {
    public static final String DB_SYNCHRONIZED="db_synchronized"; //NON-NLS

    public static final String ENTITY_NAME="entity_name"; //NON-NLS
    public static final String ERP_TYPE="erp_type"; //NON-NLS
    public static final String DISABLE_PICKING_QTY_EXCESS="disable_picking_quantity_excess"; //NON-NLS

    public static final String PRICE_1="price1_name"; //NON-NLS
    public static final String PRICE_2="price2_name"; //NON-NLS
    public static final String PRICE_3="price3_name"; //NON-NLS

    public static final String PACKAGE_NAME_1="package_name1"; //NON-NLS
    public static final String PACKAGE_NAME_2="package_name2"; //NON-NLS
    public static final String PACKAGE_NAME_3="package_name3"; //NON-NLS

    public static final String LAST_CREATED_ARTICLE_SYMBOL="last_created_article_symbol"; //NON-NLS
    public static final String LAST_CREATED_ARTICLE_NAME="last_created_article_name"; //NON-NLS

    public static final String FIELD_1="field1_id"; //NON-NLS
    public static final String FIELD_2="field2_id"; //NON-NLS
    public static final String FIELD_3="field3_id"; //NON-NLS
    public static final String FIELD_4="field4_id"; //NON-NLS

    public static final String PARTNER_UPDATE_LOCAL="partner_update_timestamp_local"; //NON-NLS
    public static final String PARTNER_UPDATE_REMOTE="partner_update_timestamp_remote"; //NON-NLS
    public static final String ARTICLE_UPDATE_LOCAL="article_update_timestamp_local"; //NON-NLS

    public static final String DEFAULT_USER="default_user"; //NON-NLS

    public static final String NUMERIC_EAN="numeric_ean"; //NON-NLS
    public static final String SHOW_STOCK_IN_INVENTORY="show_stock_in_inventory"; //NON-NLS
    public static final String NEW_POSITIONS_IN_PICKING="new_positions_in_picking"; //NON-NLS

    public static final String POSITION_FIELD_1="position_field1_id"; //NON-NLS

    /**
     * A key that is missing, or whose query returns null, reads as the empty string, so callers
     * cannot tell an absent key from an empty one; getLong depends on this and never sees null.
     */
    public String getString(SQLiteDatabase db,String name){
        String str=CursorUtils.simpleQueryForString(db,"SELECT pa_value FROM parameters WHERE pa_key=?", new String[]{name}); //NON-NLS
        return str==null ? "" : str; //NON-NLS
    }

    public void setString(SQLiteDatabase db,String name,String value){
        ContentValues cv=new ContentValues();
        cv.put("pa_key", name); //NON-NLS
        cv.put("pa_value", value); //NON-NLS
        db.replace("parameters", null, cv); //NON-NLS
    }

    /**
     * Any text that fails to parse reads as 0. That includes the empty string for a missing key
     * and values such as "1.5" or "abc"; for example, "42" gives 42.
     */
    public long getLong(SQLiteDatabase db,String name){
        long val=0;
        try{
            val=Long.parseLong(getString(db, name));
        }catch(NumberFormatException e){
            //ignore
        }
        return val;
    }

    public void setLong(SQLiteDatabase db,String name,long val){
        setString(db, name, String.valueOf(val));
    }

    /**
     * setBoolean stores "1" or "0", but any nonzero number reads as true here; missing or
     * non-numeric values read as false.
     */
    public boolean getBoolean(SQLiteDatabase db,String name){
        return getLong(db, name)!=0;
    }

    public void setBoolean(SQLiteDatabase db,String name,boolean val){
        setLong(db, name, val?1:0);
    }

    /**
     * ERP type is narrowed from long to int, so a stored value outside int range wraps. The id and
     * the last two arguments are fixed constants, not read from parameters.
     */
    public Podmiot getEntityData(final SQLiteOpenHelper helper){
        SQLiteDatabase db=helper.getReadableDatabase();
        Podmiot aPodmiot=new Podmiot(
                0,
                getString(db, ParametersDao.ENTITY_NAME),
                (int)getLong(db, ParametersDao.ERP_TYPE),
                getBoolean(db, ParametersDao.DB_SYNCHRONIZED),
                getString(db,ParametersDao.DEFAULT_USER),
                helper.getDatabaseName(),
                "",
                0);
        //don't close db here
        return aPodmiot;
    }
}
