/*
 * Builds a modal search form for articles and hands the entered criteria to the listener given to
 * the constructor. Show inflates the layout and fills the group and type spinners, each with an
 * "any" entry of id 0 at the front. It also labels or disables the four extra-field inputs
 * according to the stored article parameters. Pressing search copies every input into a new
 * ArticleCriterion for the listener, while cancel only closes. Show must run before
 * hideSoftKeyboard, because the keyboard is hidden through the window token of the view Show
 * creates.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.GrupyDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.ArticleCriterion;
import pl.zennonex.xmag.dataobject.TypTowaru;
import pl.zennonex.xmag.dataobject.database.GrupaTowarowa;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dbaccess.DbContract;

public class DialogArticleCriterion
{
    public interface DialogArticleCriterionListener
    {
        /**
         * Receives the filled criterion once for each press of the search button or each Enter
         * key-down.
         */
        void onGetArticleCriterions(ArticleCriterion criterion);
    }

    private Context mContext;
    /**
     * Root of the inflated form; set by Show and read by hideSoftKeyboard for its window token.
     */
    private View mView;

    private DialogArticleCriterionListener mListener;

    private Spinner mSpRodzajTowaru;
    private Spinner mSpGrupaTowarowa;
    private EditText mEtSymbol;
    private EditText mEtNazwa;
    private EditText mEtEan;
    /**
     * Inputs for the four configurable extra fields; in Show each one is either given a label from
     * the parameters or disabled with placeholder text.
     */
    private EditText mPole1;
    private EditText mPole2;
    private EditText mPole3;
    private EditText mPole4;
    private TextView mTvPole1;
    private TextView mTvPole2;
    private TextView mTvPole3;
    private TextView mTvPole4;

    private GrupyDao mGrupyDao;

    public DialogArticleCriterion(Context context, DialogArticleCriterionListener listener)
    {
        mContext = context;
        mListener = listener;
        mGrupyDao = new GrupyDao(context);
    }

    public AlertDialog Show()
    {
        final AlertDialog dialog;

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_articles_filter, null);

        // Copied into a new list so the "any" entry can be inserted at position 0; the spinner
        // starts on position 0, so if the user picks nothing the criterion carries group id 0.
        List<GrupaTowarowa> groups = new ArrayList<>(mGrupyDao.findAll());
        groups.add(0, new GrupaTowarowa(0, mContext.getString(R.string.article_group_any)));

        // Same prepending for article types, where id 0 stands for any type.
        List<TypTowaru> articleTypes = DbContract.getArticleTypes();
        articleTypes.add(0, new TypTowaru(0, mContext.getString(R.string.article_type_any)));

        mSpRodzajTowaru = mView.findViewById(R.id.sp_rodzaj_towaru);
        mSpGrupaTowarowa = mView.findViewById(R.id.SP_Grupa);
        mEtSymbol = mView.findViewById(R.id.ET_Symbol);
        mEtNazwa = mView.findViewById(R.id.ET_Nazwa);
        mEtEan = mView.findViewById(R.id.ET_KodKreskowy);
        mPole1 = mView.findViewById(R.id.et_pole1);
        mPole2 = mView.findViewById(R.id.et_pole2);
        mPole3 = mView.findViewById(R.id.et_pole3);
        mPole4 = mView.findViewById(R.id.et_pole4);
        mTvPole1 = mView.findViewById(R.id.tv_pole1);
        mTvPole2 = mView.findViewById(R.id.tv_pole2);
        mTvPole3 = mView.findViewById(R.id.tv_pole3);
        mTvPole4 = mView.findViewById(R.id.tv_pole4);

        // The stored parameters decide which extra field each of the four slots shows; a missing
        // parameter record or a value of 0 leaves the slot unused.
        SchematyProto.TowaryParametry parameters = new TowaryParametryDao(mContext).getParameters();

        // A positive value indexes the extra-field table to get the label, e.g. pole1 = 3 shows
        // the name at POLA_DODATKOWE_TOWARU[3]; the same rule repeats for slots 2 to 4.
        if (parameters != null && parameters.pole1 > 0)
        {
            mTvPole1.setText(DbContract.POLA_DODATKOWE_TOWARU[parameters.pole1].mName);
        }
        else
        {
            // An unused slot gets placeholder text and is disabled, so the search handler can
            // recognise it through isEnabled.
            mPole1.setText("[nieużywane]");
            mPole1.setEnabled(false);
        }
        if (parameters != null && parameters.pole2 > 0)
        {
            mTvPole2.setText(DbContract.POLA_DODATKOWE_TOWARU[parameters.pole2].mName);
        }
        else
        {
            mPole2.setText("[nieużywane]");
            mPole2.setEnabled(false);
        }
        if (parameters != null && parameters.pole3 > 0)
        {
            mTvPole3.setText(DbContract.POLA_DODATKOWE_TOWARU[parameters.pole3].mName);
        }
        else
        {
            mPole3.setText("[nieużywane]");
            mPole3.setEnabled(false);
        }
        if (parameters != null && parameters.pole4 > 0)
        {
            mTvPole4.setText(DbContract.POLA_DODATKOWE_TOWARU[parameters.pole4].mName);
        }
        else
        {
            mPole4.setText("[nieużywane]");
            mPole4.setEnabled(false);
        }

        ArrayAdapter<GrupaTowarowa> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, groups);
        mSpGrupaTowarowa.setAdapter(adapter);

        ArrayAdapter<TypTowaru> adapterRodzaj = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, articleTypes);
        mSpRodzajTowaru.setAdapter(adapterRodzaj);

        // Not cancelable, so the back key and outside touches leave the form open; only the
        // buttons and the Enter handler below close it.
        dialog = new android.support.v7.app.AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setPositiveButton(R.string.search, (dialog1, which) -> {
                    hideSoftKeyboard();
                    ArticleCriterion searchCriterions = new ArticleCriterion();
                    // The casts hold because both adapters were built above from GrupaTowarowa and
                    // TypTowaru lists only.
                    searchCriterions.proto.pIdGrupy = ((GrupaTowarowa)mSpGrupaTowarowa.getSelectedItem()).mId;
                    searchCriterions.mRodzaj = ((TypTowaru)mSpRodzajTowaru.getSelectedItem()).mId;
                    searchCriterions.proto.pSymbol = mEtSymbol.getText().toString();
                    searchCriterions.proto.pNazwa = mEtNazwa.getText().toString();
                    searchCriterions.proto.pEan = mEtEan.getText().toString();
                    // A disabled slot sends an empty string rather than the placeholder it
                    // displays, so the placeholder never becomes a search term.
                    searchCriterions.mPole1 = mPole1.isEnabled() ? mPole1.getText().toString() : "";
                    searchCriterions.mPole2 = mPole2.isEnabled() ? mPole2.getText().toString() : "";
                    searchCriterions.mPole3 = mPole3.isEnabled() ? mPole3.getText().toString() : "";
                    searchCriterions.mPole4 = mPole4.isEnabled() ? mPole4.getText().toString() : "";

                    mListener.onGetArticleCriterions(searchCriterions);
                })
                .setNegativeButton(R.string.cancel, (dialog12, which) -> {
                    hideSoftKeyboard();
                    dialog12.cancel();
                })
                .setView(mView)
                .show();

        // Enter on key-down presses the search button as a tap would; key-up is ignored, so one
        // press fires once, and the key counts as handled only if performClick ran a listener.
        dialog.setOnKeyListener((dialog12, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null){
                    return b.performClick();
                }else{
                    return false;
                }
            }else{
                return false;
            }
        });

        return dialog;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly; mView must
     * already be set by Show.
     */
    protected void hideSoftKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
