package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.DialogExtraUnitListener;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;

/**
 * Extra unit typed by name, with its conversion ratio to the base unit. OK passes both to the
 * listener; an empty name or a ratio that is not above zero keeps the dialog open.
 */
public class DialogExtraUnit extends AbsDialogExtraUnit {

    protected final DialogExtraUnitListener mListener;
    private final int mMaxFractionalLen;

    public DialogExtraUnit(Activity activity, DialogExtraUnitListener listener, int maxFractionalLen) {
        mContext = activity;
        mListener = listener;
        mMaxFractionalLen = maxFractionalLen;
    }

    /**
     * @param unitName            name shown at the start, "" for a new unit
     * @param quantity            conversion ratio shown at the start
     * @param isAlternativeVolume true when an existing unit is edited (only the title differs)
     */
    @Override
    public AlertDialog Show(String unitName, double quantity, boolean isAlternativeVolume) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_extra_unit, null, false);
        final EditText etName = mView.findViewById(R.id.ET_Name);
        final EditText etRatio = getRatioField(quantity);
        etName.setText(unitName);

        final AlertDialog dialog = buildDialog(isAlternativeVolume);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            Double ratio = parseConversionRatio(etRatio.getText().toString());
            if (StringUtils.isTextFieldEmptyForSubiekt(name)) {
                Toast.makeText(mContext, R.string.err_empty_quantity_unit, Toast.LENGTH_SHORT).show();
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

    /**
     * Finds the ratio field in mView, limits its decimals to mMaxFractionalLen and fills it.
     */
    protected EditText getRatioField(double quantity) {
        EditText etRatio = mView.findViewById(R.id.ET_Quantity);
        etRatio.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(
                mContext.getResources().getInteger(R.integer.length_quantity_integral), mMaxFractionalLen)});
        etRatio.setText(ConversionUtils.quantityToString(quantity));
        return etRatio;
    }

    /**
     * Shows mView with OK and cancel. OK gets its handler from the caller after show, so that
     * wrong input can keep the dialog open.
     */
    protected AlertDialog buildDialog(boolean isEdited) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(isEdited ? R.string.extra_unit : R.string.new_extra_unit)
                .setView(mView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> hideSoftKeyboard())
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        return dialog;
    }

    /**
     * Returns the ratio typed, or null when it is empty, not a number or not above zero.
     */
    static Double parseConversionRatio(String text) {
        try {
            double ratio = Double.parseDouble(text.trim());
            return ratio > 0 ? ratio : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
