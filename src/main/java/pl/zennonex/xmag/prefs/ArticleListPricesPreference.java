/*
 * Multiple-choice preference whose options are the non-empty price names stored in the current
 * database's article parameters. The constructor first builds a DAO over the writable database and
 * the settings for the current database. It then fills the entries from that DAO when no entries
 * came from XML attributes, and resizes the checked-state array to match.
 */
package pl.zennonex.xmag.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Lists available prices in choice preference
 */
public class ArticleListPricesPreference extends AbstractMultipleChoiceListPreference {

    private TowaryParametryDao mTpDao;

    public ArticleListPricesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The DAO has to exist before setData runs, because setData reads the parameters through
        // it.
        mTpDao = new TowaryParametryDao(DbHelper.getInstance().getWritableDatabase(),
                new DbSettingsProvider(context, DbHelper.getCurrentDbName()));
        // In case of lack of attrs
        if (getEntries() == null) {
            // Entries given in XML take precedence, so the database is queried only when none were
            // supplied.
            setData();
        }

        // In case of update in entry table
        if (getEntries() != null && (mEntryChecked == null
                || mEntryChecked.length != getEntries().length)) {
            // A new array starts with every item unchecked, so any earlier selection state is
            // discarded whenever the entry count changes.
            mEntryChecked = new boolean[getEntries().length];
        }
    }

    @Override
    protected void setData() {
        // Any exception, including a null result from mTpDao.get(), is swallowed, and the entries
        // are left as they were.
        try {
            TowaryParametry towaryParametry = mTpDao.get();

            // Fill values with only available prices
            int size = 0;
            int position = 0;
            // Counting first sizes the arrays exactly. For example, with names "A", "" and "C" the
            // size is 2 and the entries become ["A","C"].
            size += towaryParametry.getCena1().isEmpty() ? 0 : 1;
            size += towaryParametry.getCena2().isEmpty() ? 0 : 1;
            size += towaryParametry.getCena3().isEmpty() ? 0 : 1;

            CharSequence[] cena = new CharSequence[size];
            CharSequence[] wartoscCeny = new CharSequence[size];

            // Each non-empty name is written at the next free slot, so position always ends equal
            // to size and the order is kept as price 1, price 2, price 3.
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

            // The price name serves as both the visible label and the stored value.
            setEntries(cena);
            setEntryValues(wartoscCeny);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is the text array given in the XML defaultValue attribute.
        return a.getTextArray(index);
    }

}
