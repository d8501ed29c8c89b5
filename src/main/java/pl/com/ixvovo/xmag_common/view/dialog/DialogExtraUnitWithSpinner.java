package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.model.DialogExtraUnitListener;

/**
 * Extra unit picked from the units of measure in the database, with its conversion ratio to the
 * base unit. OK passes both to the listener; a ratio that is not above zero keeps the dialog open.
 */
public class DialogExtraUnitWithSpinner extends DialogExtraUnit {

    private final SQLiteDatabase mDb;
    private final JednostkiMiaryDao mUnitsDao = new JednostkiMiaryDao();

    public DialogExtraUnitWithSpinner(Activity activity, DialogExtraUnitListener listener, SQLiteDatabase db,
                                      int maxFractionalLen) {
        super(activity, listener, maxFractionalLen);
        mDb = db;
    }

    /**
     * @param unitName            unit selected at the start; one missing from the database is
     *                            offered first
     * @param quantity            conversion ratio shown at the start
     * @param isAlternativeVolume true when an existing unit is edited (only the title differs)
     */
    @Override
    public AlertDialog Show(String unitName, double quantity, boolean isAlternativeVolume) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_extra_unit_with_spinner, null, false);
        final Spinner spUnit = mView.findViewById(R.id.sp_uom);
        final EditText etRatio = getRatioField(quantity);

        ArrayList<String> units = new ArrayList<>(mUnitsDao.findAll(mDb));
        if (!unitName.isEmpty() && !units.contains(unitName)) {
            units.add(0, unitName);
        }
        spUnit.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, units));
        if (!unitName.isEmpty()) {
            spUnit.setSelection(units.indexOf(unitName));
        }

        final AlertDialog dialog = buildDialog(isAlternativeVolume);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = (String) spUnit.getSelectedItem();
            Double ratio = parseConversionRatio(etRatio.getText().toString());
            if (name == null) {
                Toast.makeText(mContext, R.string.no_items_to_select, Toast.LENGTH_SHORT).show();
            } else if (ratio == null) {
                Toast.makeText(mContext, R.string.incorrect_qantity, Toast.LENGTH_SHORT).show();
            } else {
                hideSoftKeyboard();
                dialog.dismiss();
                mListener.onGetExtraUnit(name, ratio);
            }
        });
        return dialog;
    }
}
