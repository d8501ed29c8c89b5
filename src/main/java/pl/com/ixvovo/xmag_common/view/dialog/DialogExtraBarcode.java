package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DialogShownListener;

/**
 * Extra code of an article. Where the ERP keeps a unit for extra codes, the unit is picked from
 * the article's base and extra units, and its conversion ratio goes with it; otherwise the code
 * gets the base unit with ratio 1. OK passes the code as typed; the caller checks it.
 */
public class DialogExtraBarcode {

    public interface ExtraBarcodeListener {
        void onGetExtraBarcode(String ean, String jm, double quantity);
    }

    private final Activity mContext;
    private final boolean mUomSupported;
    private final Towar mArticle;
    private final ExtraBarcodeListener mListener;
    private final DialogShownListener mDialogShownListener;

    public DialogExtraBarcode(Activity activity, boolean uomSupported, Towar article, ExtraBarcodeListener listener,
                              DialogShownListener dialogShownListener) {
        mContext = activity;
        mUomSupported = uomSupported;
        mArticle = article;
        mListener = listener;
        mDialogShownListener = dialogShownListener;
    }

    /**
     * @param eanCode code shown at the start, "" for a new code
     * @param jm      unit selected at the start, when it is one of the article's units
     */
    public AlertDialog showEanDialog(String eanCode, String jm) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_extra_barcode, null, false);
        final EditText etEan = view.findViewById(R.id.ET_Ean);
        final Spinner spUnit = view.findViewById(R.id.sp_uom);
        etEan.setText(eanCode);

        // Units and their ratios to the base unit, paired by index; the base unit comes first.
        final List<String> units = new ArrayList<>();
        final List<Double> ratios = new ArrayList<>();
        units.add(mArticle.mJmPodst);
        ratios.add(1.0d);
        for (JednostkaDodatkowa unit : mArticle.mJednostkiDodatkowe) {
            units.add(unit.mNazwa);
            ratios.add(unit.mPrzelicznik.doubleValue());
        }
        if (mUomSupported) {
            spUnit.setAdapter(new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, units));
            spUnit.setSelection(Math.max(units.indexOf(jm), 0));
        } else {
            view.findViewById(R.id.ll_uom).setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.extra_code)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    int unit = mUomSupported ? Math.max(spUnit.getSelectedItemPosition(), 0) : 0;
                    mListener.onGetExtraBarcode(etEan.getText().toString(), units.get(unit), ratios.get(unit));
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        if (mDialogShownListener != null) {
            mDialogShownListener.onDialogShown(dialog);
        }
        return dialog;
    }
}
