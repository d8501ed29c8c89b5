/*
 * Multiple-choice preference listing the fields that can be shown for a position. Four fixed
 * fields always come first. They are followed by the extra article fields and the position extra
 * field that the current database's parameters define. The constructor loads the entries from the
 * database only when XML supplied none, then resizes the checked-state array to match.
 */
package pl.zennonex.xmag.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.dao.TowaryParametryDao;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.util.LogUtils;
import pl.com.ixvovo.xmag_common.view.AbstractMultipleChoiceListPreference;
import pl.zennonex.xmag.dbaccess.DbHelper;

/**
 * Lists available fields in choice preference
 */
public class PositionListFieldsPreference extends AbstractMultipleChoiceListPreference {

    private TowaryParametryDao mTpDao;

    public PositionListFieldsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created before setData because setData reads the parameters through this DAO.
        mTpDao = new TowaryParametryDao(DbHelper.getInstance().getWritableDatabase(),
                new DbSettingsProvider(context, DbHelper.getCurrentDbName()));
        // In case of lack of attrs
        if (getEntries() == null) {
            setData();
        }

        // In case of update in entry table
        if (getEntries() != null && (mEntryChecked == null
                || mEntryChecked.length != getEntries().length)) {
            // Reallocating the array clears every checked flag whenever the number of entries
            // changes.
            mEntryChecked = new boolean[getEntries().length];
        }
    }

    /**
     * Appending to both lists together keeps each label at the same index as its stored key.
     */
    private void add(ArrayList<CharSequence> pola, ArrayList<CharSequence> wartosci,
                     String nazwa, String wartosc) {
        pola.add(nazwa);
        wartosci.add(wartosc);
    }

    @Override
    protected void setData() {
        try {
            TowaryParametry towaryParametry = mTpDao.get();

            ArrayList<CharSequence> pola = new ArrayList<>();
            ArrayList<CharSequence> wartosci = new ArrayList<>();

            // The first argument is the label the user sees and the second is the key that gets
            // saved.
            add(pola, wartosci, "EAN", "ean");
            add(pola, wartosci, "Symbol", "symbol");
            add(pola, wartosci, "Stan", "stan");
            add(pola, wartosci, "Rezerwacja", "rezerwacja");

            // Each extra field is added only when defined, in a fixed order. For example, if only
            // extra field 2 and position field 1 exist, the values are ean, symbol, stan,
            // rezerwacja, field2, positionfield1.
            if (towaryParametry.hasExtraField1()) {
                add(pola, wartosci, towaryParametry.getPole1().getName(), "field1");
            }
            if (towaryParametry.hasExtraField2()) {
                add(pola, wartosci, towaryParametry.getPole2().getName(), "field2");
            }
            if (towaryParametry.hasExtraField3()) {
                add(pola, wartosci, towaryParametry.getPole3().getName(), "field3");
            }
            if (towaryParametry.hasExtraField4()) {
                add(pola, wartosci, towaryParametry.getPole4().getName(), "field4");
            }

            if (towaryParametry.hasPositionExtraField1()) {
                add(pola, wartosci, towaryParametry.getPozycjaPole1().getName(), "positionfield1");
            }

            // Converts both lists to the arrays the list preference expects, with the same length
            // and order.
            setEntries(pola.toArray(new CharSequence[pola.size()]));
            setEntryValues(wartosci.toArray(new CharSequence[wartosci.size()]));
        } catch (Exception e) {
            // On failure, such as a null parameters object, the message is logged and the entries
            // are left unchanged.
            LogUtils.LOGD("PositionListFieldsPreference", e.getMessage());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is ignored, so the default is always a selection containing only "ean".
        return new CharSequence[]{"ean"};
    }

}
