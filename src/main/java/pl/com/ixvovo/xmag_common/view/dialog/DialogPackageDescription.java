/*
 * Lets the user describe one article's packaging in up to four quantity and unit rows, then turns
 * the accepted rows into a description and quantity for the listener. show fills the rows from the
 * unit list, hides the rows the list cannot fill and gives each visible row a different default
 * unit. OK, or Enter, runs getPackages to collect the filled rows and then verifyPackages to check
 * them. Only when both pass does it call PackageDescription.getDescription and pass the resulting
 * pair on. show sets the fields that the later click handler reads, so it must run first.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DecimalDigitsInputFilter;
import pl.com.ixvovo.xmag_common.model.PackageDescription;

public class DialogPackageDescription {

    /**
     * Kept from show because the validation toasts run later, from the OK click.
     */
    private Activity mContext;
    private EditText mEtQty1;
    private EditText mEtQty2;
    private EditText mEtQty3;
    private EditText mEtQty4;
    private Spinner mSpUom1;
    private Spinner mSpUom2;
    private Spinner mSpUom3;
    private Spinner mSpUom4;

    /**
     * The unit the article's position is counted in; verifyPackages rejects any set of rows
     * without it.
     */
    private String mPositionUom;

    public AlertDialog show(Activity context, List<String> uomList, String articleName, String positionUom, int integerDigits, int decimalDigits, final DialogPackageDescriptionListener listener) {
        mContext = context;
        mPositionUom = positionUom;

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_package_description, null);

        mSpUom1 = view.findViewById(R.id.sp_package_name1);
        mSpUom2 = view.findViewById(R.id.sp_package_name2);
        mSpUom3 = view.findViewById(R.id.sp_package_name3);
        mSpUom4 = view.findViewById(R.id.sp_package_name4);

        mEtQty1 = view.findViewById(R.id.et_pkg_quantity1);
        mEtQty2 = view.findViewById(R.id.et_pkg_quantity2);
        mEtQty3 = view.findViewById(R.id.et_pkg_quantity3);
        mEtQty4 = view.findViewById(R.id.et_pkg_quantity4);

        LinearLayout layout2 = view.findViewById(R.id.linear_layout2);
        LinearLayout layout3 = view.findViewById(R.id.linear_layout3);
        LinearLayout layout4 = view.findViewById(R.id.linear_layout4);

        TextView textArticleName = view.findViewById(R.id.tv_article_name);
        textArticleName.setText(articleName);

        // Index preselected in the last visible row, and each row the list can fill takes the next
        // one. With three units, rows 1 to 3 start on items 0, 1 and 2, and row 4 is hidden.
        int layoutPosition = 0;

        // When the DecimalDigitsInputFilter constructor throws NumberFormatException, filters
        // stays null, and that null is what all four quantity fields receive below.
        InputFilter[] filters;
        try {
            DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(integerDigits, decimalDigits);
            filters = new InputFilter[]{filter};
        } catch (NumberFormatException e) {
            filters = null;
        }

        ArrayAdapter<String> spinnerArrayAdapter;
        spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, uomList);
        mSpUom1.setAdapter(spinnerArrayAdapter);
        mSpUom1.setSelection(0); // first on list

        spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, uomList);
        mSpUom2.setAdapter(spinnerArrayAdapter);
        if (uomList.size() > 1) {
            layoutPosition = 1;
            mSpUom2.setSelection(layoutPosition); // second on list
        } else {
            layout2.setVisibility(View.GONE);
        }

        spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, uomList);
        mSpUom3.setAdapter(spinnerArrayAdapter);
        if (uomList.size() > 2) {
            layoutPosition++;
            mSpUom3.setSelection(layoutPosition); // third on list
        } else {
            layout3.setVisibility(View.GONE);
        }

        spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item, uomList);
        mSpUom4.setAdapter(spinnerArrayAdapter);
        if (uomList.size() > 3) {
            layoutPosition++;
            mSpUom4.setSelection(layoutPosition); // fourth on list
        } else {
            layout4.setVisibility(View.GONE);
        }

        mEtQty1.setFilters(filters);
        mEtQty2.setFilters(filters);
        mEtQty3.setFilters(filters);
        mEtQty4.setFilters(filters);

        // OK is built with no listener and gets its real handler after show, because getButton
        // returns the button only once the dialog is shown. A handler set this way keeps the
        // dialog open when validation fails.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .show();

        // Enter on key-down presses OK, so the keyboard runs the same validation as a tap. Other
        // keys, and Enter's key-up, return false.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (b != null) {
                    return b.performClick();
                }
            }
            return false;
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view1 -> {
            // The dialog closes, and the listener is called after that, only when the rows pass.
            // On failure a toast gives the reason and the dialog stays open.
            ArrayList<Pair<String, Double>> list = getPackages();
            if (verifyPackages(list)) {
                Pair<String, Double> pair = PackageDescription.getDescription(list);
                dialog.dismiss();
                listener.onGetQuantityAndDescription(pair.first, pair.second);
            }
        });

        return dialog;
    }

    /**
     * Adds one (unit, quantity) pair for each row, in order 1 to 4, whose text is non-empty and
     * parses above zero. Blank or zero rows are skipped, so the list holds zero to four pairs.
     */
    private ArrayList<Pair<String, Double>> getPackages() {
        ArrayList<Pair<String, Double>> list = new ArrayList<>();

        if (mEtQty1.getText().length() > 0) {
            double quantity = Double.parseDouble(mEtQty1.getText().toString());
            if (quantity > 0) {
                list.add(new Pair<>(mSpUom1.getSelectedItem().toString(), quantity));
            }
        }
        if (mEtQty2.getText().length() > 0) {
            double quantity = Double.parseDouble(mEtQty2.getText().toString());
            if (quantity > 0) {
                list.add(new Pair<>(mSpUom2.getSelectedItem().toString(), quantity));
            }
        }
        if (mEtQty3.getText().length() > 0) {
            double quantity = Double.parseDouble(mEtQty3.getText().toString());
            if (quantity > 0) {
                list.add(new Pair<>(mSpUom3.getSelectedItem().toString(), quantity));
            }
        }
        if (mEtQty4.getText().length() > 0) {
            double quantity = Double.parseDouble(mEtQty4.getText().toString());
            if (quantity > 0) {
                list.add(new Pair<>(mSpUom4.getSelectedItem().toString(), quantity));
            }
        }
        return list;
    }

    /**
     * Checks run in a fixed order, stop at the first failure and show one toast each: fewer than
     * two pairs, then a repeated unit, then no pair in the position's unit. For example, [(kg, 2),
     * (kg, 3)] fails on the repeat even though it has two entries.
     */
    private boolean verifyPackages(ArrayList<Pair<String, Double>> list) {
        if (list.size() < 2) {
            Toast.makeText(mContext, R.string.err_define_at_least_2_uom, Toast.LENGTH_SHORT).show();
            return false;
        }

        boolean containPositionUom = false;

        for (Pair<String, Double> pair : list) {
            if (mPositionUom.equals(pair.first)) {
                containPositionUom = true;
            }

            // The count includes the pair itself, so a count above one means the unit repeats.
            int counts = 0;
            for (Pair<String, Double> pair2 : list) {
                if (pair2.first.equals(pair.first)) {
                    counts++;
                }
            }

            if (counts > 1) {
                Toast.makeText(mContext, R.string.err_repeating_packages, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (!containPositionUom) {
            Toast.makeText(mContext, mContext.getString(R.string.err_define_position_uom_quantity, mPositionUom), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Receives the description and quantity that PackageDescription.getDescription derives from
     * the accepted rows.
     */
    public interface DialogPackageDescriptionListener {
        void onGetQuantityAndDescription(String description, double quantity);
    }

}
