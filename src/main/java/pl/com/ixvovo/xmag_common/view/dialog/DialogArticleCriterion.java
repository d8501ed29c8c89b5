/*
 * Builds an article search dialog and turns its fields into an ArticleCriterion for the listener.
 * Show inflates the filter layout, adds an "any" entry with id 0 to copies of the group and type
 * lists, disables each extra field that towaryParametry does not define, and wires the search
 * button, the Enter key and the camera button. Search packs symbol, name, group id and EAN into a
 * TowaryProto.ParamTowary, adds the type id and the enabled extra fields, and calls the listener.
 * The view is kept in mView so hideSoftKeyboard can reach its window token.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.ArticleCriterion;
import pl.com.ixvovo.xmag_common.dataobject.TypTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.GrupaTowarowa;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.TowaryParametry;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;

public class DialogArticleCriterion {
    private EditText mEtSymbol;
    private EditText mEtNazwa;
    private EditText mEtEan;
    private Spinner mSpGrupaTowarowa;
    private Spinner mSpRodzajTowaru;
    /**
     * Extra fields, read on search only while enabled.
     */
    private EditText mPole1;
    private EditText mPole2;
    private EditText mPole3;
    private EditText mPole4;

    private View mView;
    private Activity mContext;
    private DialogArticleCriterionListener mListener;
    /**
     * When true, Show preselects the article type whose mId is 8.
     */
    private final boolean mArticleAssembly;

    public DialogArticleCriterion(Activity context, boolean assembly, DialogArticleCriterionListener listener) {
        mContext = context;
        mListener = listener;
        mArticleAssembly = assembly;
    }

    /**
     * typyTowaru and grupyTowarowe must be non-null; towaryParametry may be null, which disables
     * all four extra fields. Returns the dialog already shown.
     */
    public AlertDialog Show(TowaryParametry towaryParametry,
                            ArrayList<TypTowaru> typyTowaru,
                            ArrayList<GrupaTowarowa> grupyTowarowe,
                            Delegates.NoParamAction onCameraActionListener) {

        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_articles_filter, null);
        // dodawanie pozycji "dowolna" na początek spinnerów

        ArrayList<GrupaTowarowa> grupy = (ArrayList<GrupaTowarowa>) grupyTowarowe.clone();
        // The lists are shallow copies, so inserting the id-0 "any" entry at index 0 leaves the
        // caller's lists unchanged; being first, it is each spinner's initial selection.
        grupy.add(0, new GrupaTowarowa(0, mContext.getString(R.string.article_group_any)));

        ArrayList<TypTowaru> typy = (ArrayList<TypTowaru>) typyTowaru.clone();
        typy.add(0, new TypTowaru(0, mContext.getString(R.string.article_type_any)));

        //--Referencje do kontrolek--//
        mSpRodzajTowaru = mView.findViewById(R.id.sp_rodzaj_towaru);
        mSpGrupaTowarowa = mView.findViewById(R.id.SP_Grupa);
        mEtSymbol = mView.findViewById(R.id.ET_Symbol);
        mEtNazwa = mView.findViewById(R.id.ET_Nazwa);
        mEtEan = mView.findViewById(R.id.ET_KodKreskowy);
        // Focus starts in the EAN field, which also lets the camera button work before the user
        // taps a field.
        mEtEan.requestFocus();

        mPole1 = mView.findViewById(R.id.et_pole1);
        mPole2 = mView.findViewById(R.id.et_pole2);
        mPole3 = mView.findViewById(R.id.et_pole3);
        mPole4 = mView.findViewById(R.id.et_pole4);

        TextView tvPole1 = mView.findViewById(R.id.tv_pole1);
        TextView tvPole2 = mView.findViewById(R.id.tv_pole2);
        TextView tvPole3 = mView.findViewById(R.id.tv_pole3);
        TextView tvPole4 = mView.findViewById(R.id.tv_pole4);

        // A field is unused when there are no parameters or its parameter id is 0: it then shows
        // placeholder text and is disabled, and its label keeps the layout's text. Fields 2 to 4
        // follow the same rule.
        if (towaryParametry == null || towaryParametry.getPole1().getId() == 0) {
            mPole1.setText("[nieużywane]");
            mPole1.setEnabled(false);
        } else tvPole1.setText(towaryParametry.getPole1().getName());

        if (towaryParametry == null || towaryParametry.getPole2().getId() == 0) {
            mPole2.setText("[nieużywane]");
            mPole2.setEnabled(false);
        } else tvPole2.setText(towaryParametry.getPole2().getName());

        if (towaryParametry == null || towaryParametry.getPole3().getId() == 0) {
            mPole3.setText("[nieużywane]");
            mPole3.setEnabled(false);
        } else tvPole3.setText(towaryParametry.getPole3().getName());

        if (towaryParametry == null || towaryParametry.getPole4().getId() == 0) {
            mPole4.setText("[nieużywane]");
            mPole4.setEnabled(false);
        } else tvPole4.setText(towaryParametry.getPole4().getName());


        //--Ustawianie spinnerów--//
        ArrayAdapter<GrupaTowarowa> grupatowaroweArrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, grupy);
        mSpGrupaTowarowa.setAdapter(grupatowaroweArrayAdapter);

        ArrayAdapter<TypTowaru> typtowaruArrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, typy);
        mSpRodzajTowaru.setAdapter(typtowaruArrayAdapter);

        // 8 is matched against TypTowaru.mId, not the list position; positions are shifted by one
        // by the "any" entry at index 0.
        if (mArticleAssembly) setArticleType(typtowaruArrayAdapter, 8);

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setPositiveButton(R.string.search, (dialogInterface, i) -> {
                    hideSoftKeyboard();

                    // Selected spinner items are cast back to their list types; the "any" entries
                    // send id 0.
                    TowaryProto.ParamTowary towaryCriterion = TowaryProto.ParamTowary.newBuilder()
                            .setPSymbol(mEtSymbol.getText().toString())
                            .setPNazwa(mEtNazwa.getText().toString())
                            .setPIdGrupy(((GrupaTowarowa) mSpGrupaTowarowa.getSelectedItem()).mId)
                            .setPEan(mEtEan.getText().toString())
                            .build();


                    int rodzajTowaruId = (((TypTowaru) mSpRodzajTowaru.getSelectedItem()).mId);

                    // Disabled fields send "" instead of their placeholder text.
                    String pole1 = mPole1.isEnabled() ? mPole1.getText().toString() : "";
                    String pole2 = mPole2.isEnabled() ? mPole2.getText().toString() : "";
                    String pole3 = mPole3.isEnabled() ? mPole3.getText().toString() : "";
                    String pole4 = mPole4.isEnabled() ? mPole4.getText().toString() : "";

                    ArticleCriterion criterion = new ArticleCriterion(towaryCriterion,
                            rodzajTowaruId,
                            pole1, pole2, pole3, pole4);

                    // After this callback the AlertDialog closes, as its buttons do by default.
                    mListener.onGetArticleCriterions(criterion);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    hideSoftKeyboard();
                    dialogInterface.cancel();
                })
                .setView(mView).show();

        // Enter on key-down presses the search button and returns whether the click was handled;
        // key-up and other keys return false so default handling continues.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (positive != null) return positive.performClick();
                }
            }
            return false;
        });

        FloatingActionButton fabZestawienie = mView.findViewById(R.id.fab_display_camera);
        fabZestawienie.setOnClickListener(view -> {
            // findFocus searches within mView; the camera action runs only if an EditText there
            // has focus, and only when Debounce.debounce() returns true.
            if (!(mView.findFocus() instanceof EditText)) {
                Toast.makeText(mContext, R.string.select_input_text_field, Toast.LENGTH_SHORT).show();
                return;
            }
            if (Debounce.debounce()) onCameraActionListener.Action();

        });

        return dialog;
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks every item and selects each one whose mId matches, so with duplicates the last match
     * wins; with no match the current selection stays. The adapter is raw, so items are cast to
     * TypTowaru.
     */
    private void setArticleType( ArrayAdapter adapter, final int _articleType ) {
        int size = adapter.getCount();
        for( int idx=0; idx<size; idx++){
             if( ((TypTowaru) adapter.getItem(idx)).mId == _articleType){
                 mSpRodzajTowaru.setSelection(idx);
             }
        }
    }

    //DIALOG TOWARZYSZĄCY - INTERFEJS
    public interface DialogArticleCriterionListener {
        /**
         * Receives the criterion built on search; never called on cancel.
         */
        void onGetArticleCriterions(ArticleCriterion criterions);
    }
}
