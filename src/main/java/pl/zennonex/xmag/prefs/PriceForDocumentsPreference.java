/*
 * Single-choice preference whose options are the non-empty price names from the current database's
 * article parameters. The constructor builds the DAO and loads the entries when XML supplied none.
 * It then selects the first item.
 */
package pl.zennonex.xmag.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.view.AbstractSingleChoiceListPreference;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Lists available prices in choice preference
 */
public class PriceForDocumentsPreference extends AbstractSingleChoiceListPreference {

    private TowaryParametryDao mTpDao;

    public PriceForDocumentsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be created before setData, which reads the parameters through it.
        mTpDao = new TowaryParametryDao(DbHelper.getInstance().getWritableDatabase(),
                new DbSettingsProvider(context, DbHelper.getCurrentDbName()));

        // In case of lack of attrs
        if (getEntries() == null) {
            // Entries from XML attributes take precedence over the database.
            setData();
        }

        // The selection is reset to the first entry on every construction, whatever was chosen
        // before.
        mSelectedItem = 0;
    }

    @Override
    protected void setData() {
        try {
            // A null result or a null price name throws here, and the exception is swallowed, so
            // the entries stay unset.
            TowaryParametry towaryParametry = mTpDao.get();

            // Fill values with only available prices
            int size = 0;
            // Tracks the next free slot. With names "", "B" and "C", size is 2 and the entries are
            // ["B","C"].
            int position = 0;
            //noinspection ConstantConditions
            size += towaryParametry.getCena1().isEmpty() ? 0 : 1;
            //noinspection ConstantConditions
            size += towaryParametry.getCena2().isEmpty() ? 0 : 1;
            //noinspection ConstantConditions
            size += towaryParametry.getCena3().isEmpty() ? 0 : 1;

            CharSequence[] cena = new CharSequence[size];
            CharSequence[] wartoscCeny = new CharSequence[size];

            // Names are added in the order price 1, price 2, price 3, and empty ones are skipped.
            if (!towaryParametry.getCena1().isEmpty()) {
                cena[position] = towaryParametry.getCena1();
                wartoscCeny[position] = towaryParametry.getCena1();
                position++;
            }
            if (!towaryParametry.getCena2().isEmpty()) {
                cena[position] = towaryParametry.getCena2();
                wartoscCeny[position] = towaryParametry.getCena2();
                position++;
            }
            if (!towaryParametry.getCena3().isEmpty()) {
                cena[position] = towaryParametry.getCena3();
                wartoscCeny[position] = towaryParametry.getCena3();
                position++;
            }

            // Each price name is used as both its label and its stored value.
            setEntries(cena);
            setEntryValues(wartoscCeny);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is the text array from the XML defaultValue attribute.
        return a.getTextArray(index);
    }

}
