/*
 * Collects document download criteria: a warehouse and a creation date range. show starts both
 * dates at the current moment and fills the warehouse spinner from MagazynDao. Tapping either date
 * label opens a DialogDate whose result is written back into mDateFrom or mDateTo and shown on the
 * label. OK builds a DokumentyProto.ParamDokumenty from the current selections and passes it to
 * the listener.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.protobuffers.DokumentyProto;
import pl.zennonex.xmag.util.ConversionUtils;

public class DialogDocumentCriterions
{
    public interface DialogDocumentCriterionsListener
    {
        void onGetCriterions(DokumentyProto.ParamDokumenty param);
    }

    private Context mContext;
    /**
     * Current range bounds; replaced by the date picker callbacks and read only when OK is
     * pressed.
     */
    private GregorianCalendar mDateFrom;
    private GregorianCalendar mDateTo;
    private View mView;

    private TextView mTvDateFrom;
    private TextView mTvDateTo;
    private Spinner mSpMagazyn;

    private DialogDocumentCriterionsListener mListener;

    public DialogDocumentCriterions(Context context, DialogDocumentCriterionsListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public void show()
    {
        MagazynDao magazynDao = new MagazynDao(mContext);

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_document_criterions, null);

        // Both bounds start at the current moment.
        mDateFrom = new GregorianCalendar();
        mDateTo = new GregorianCalendar();

        mTvDateFrom = mView.findViewById(R.id.tv_data_od);
        mTvDateFrom.setText(ConversionUtils.getStringFromDateSelection(mDateFrom.getTime()));
        // The picker opens on the current from date, and its result replaces the field, so OK uses
        // whichever date was picked last.
        mTvDateFrom.setOnClickListener(v -> new DialogDate(mContext, dateFrom -> {
            mDateFrom = dateFrom;
            mTvDateFrom.setText(ConversionUtils.getStringFromDateSelection(mDateFrom.getTime()));
        }).Show("Utworzone od", mDateFrom));

        mTvDateTo = mView.findViewById(R.id.tv_data_do);
        mTvDateTo.setText(ConversionUtils.getStringFromDateSelection(mDateTo.getTime()));
        // The to date is handled in the same way as the from date.
        mTvDateTo.setOnClickListener(v -> new DialogDate(mContext, dateTo -> {
            mDateTo = dateTo;
            mTvDateTo.setText(ConversionUtils.getStringFromDateSelection(mDateTo.getTime()));
        }).Show("Utworzone do", mDateTo));

        // The spinner holds the warehouses in the order the DAO returns them, with no "any" entry.
        final ArrayList<Magazyn> warehouses = magazynDao.FindAll();
        mSpMagazyn = mView.findViewById(R.id.SP_Magazyn);
        ArrayAdapter<Magazyn> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, warehouses);
        mSpMagazyn.setAdapter(adapter);

        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    hideSoftKeyboard();
                    DokumentyProto.ParamDokumenty searchCriterions = new DokumentyProto.ParamDokumenty();

                    // With no warehouses the spinner has no selection, so OK closes the dialog
                    // without calling the listener.
                    Magazyn selectedMagazyn = (Magazyn) mSpMagazyn.getSelectedItem();
                    if (selectedMagazyn == null)
                    {
                        return;
                    }
                    searchCriterions.pIdMagazynu = selectedMagazyn.mId;
                    // Dates are formatted for the request with getStringFromDate, while the labels
                    // use the separate selection format.
                    searchCriterions.pDataOd = ConversionUtils.getStringFromDate(mDateFrom.getTime());
                    searchCriterions.pDataDo = ConversionUtils.getStringFromDate(mDateTo.getTime());

                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        mListener.onGetCriterions(searchCriterions);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    hideSoftKeyboard();
                    dialog.cancel();
                })
                .setTitle(R.string.documents_downloading)
                .setView(mView).show();
    }

    /**
     * Needs mView from show; HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly.
     */
    private void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
