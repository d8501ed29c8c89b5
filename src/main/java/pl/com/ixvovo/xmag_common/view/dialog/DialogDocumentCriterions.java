/*
 * Collects filters for downloading documents and passes them to the listener as a ParamDokumenty
 * message. The constructor only stores its inputs; show() inflates a new view on every call and
 * wires up a name field, a creation-date range, a warehouse spinner preselected from the saved
 * user selection, and, when the entity supports them, status and blockade choosers that open
 * nested dialogs. On OK a non-empty name is sent on its own; otherwise the warehouse, the dates,
 * the statuses and the blockade are sent. The document type is always set, and the chosen
 * warehouse is saved back to the user selection. The blockade choices carry over between show()
 * calls, while both dates are reset to today on each call.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.UserSelectionDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;
import pl.com.ixvovo.xmag_common.dataobject.db.UserSelection;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class DialogDocumentCriterions {
	//INTERFEJS
	public interface DialogDocumentCriterionsListener{
		void onGetCriterions(DokumentyProto.ParamDokumenty param);
	}
	
	//ZMIENNE
	private View wrapper;
	private Activity mContext;
	private SQLiteDatabase mDb;
	private int mTypDokumentu;
	private View mView;
	private EditText mEtName;
	private Spinner	 mSpMagazyn;
	/**
	 * Codes sent for the blockade filter; index 0 (yes) and index 1 (no) line up with
	 * mBlockadeChoice and with DialogDocumentBlockade's options.
	 */
	private String[] mDocumentBlockade;
	private GregorianCalendar  mDateFrom;
	private GregorianCalendar  mDateTo;
	private TextView 					   mTvDocumentBlockade;
	private TextView 					   mTvDocumentStatus;
	private TextView tv_dateFrom;
	private TextView tv_dateTo;
	private DialogDocumentCriterionsListener mListener;
	
	/**
	 * Supplies the available statuses; their list order sets the index meaning of mStatusChoice.
	 */
	private DokumentyProto.KryteriaDokumentu mCriterion;
	/**
	 * Starts empty and is replaced in show() by an all-false array sized to the status count.
	 */
	private boolean[] 		  mStatusChoice;
	private boolean[] 		  mBlockadeChoice;
	private String 			  mUserName;
	/**
	 * Loaded in show() and written back with the chosen warehouse on OK.
	 */
	private UserSelection 	  mUserSelection;
	private UserSelectionDao  mUserSelectionDao;
	
	//KONSTRUKTOR
	public DialogDocumentCriterions(Activity c, DialogDocumentCriterionsListener listener, DokumentyProto.KryteriaDokumentu kryteriaDokumentu, int typDokumentu, String userName, SQLiteDatabase db){
		mContext = c;
		mDb = db;
		mListener = listener;
		mCriterion = kryteriaDokumentu;
		mDocumentBlockade = new String[]{"T", "N"};
		mStatusChoice = new boolean[0];
		mBlockadeChoice = new boolean[mDocumentBlockade.length];
		mTypDokumentu = typDokumentu;
		mUserSelectionDao = new UserSelectionDao(mDb);
		mUserName = userName;
	}
	
	public Dialog show(Podmiot podmiot){
		MagazynDao magazynDao = new MagazynDao();
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_document_criterions, null);
		wrapper = mView.findViewById(R.id.wrapper1);

		mEtName = (EditText)mView.findViewById(R.id.et_document_name);
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The filters become visible again as soon as the name field is cleared.
				wrapper.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Applies the same visibility rule on an editor action and returns true, which consumes
		// the action.
		mEtName.setOnEditorActionListener((v, actionId, event) -> {
            wrapper.setVisibility(v.getText().length() == 0 ? View.VISIBLE : View.GONE);
            return true;
        });
		
		// Both bounds start at the current date and time on every show().
		mDateFrom = new GregorianCalendar();
		mDateTo  = new GregorianCalendar();
		tv_dateFrom = (TextView)mView.findViewById(R.id.tv_data_od);
		tv_dateFrom.setText(ConversionUtils.getStringFromDateSelection(mDateFrom.getTime()));
		// Each tap opens a new date dialog seeded with the current bound; the picked day, at
		// midnight, replaces the field and the label.
		tv_dateFrom.setOnClickListener(v -> new DialogDate(mContext, calendar -> {
            mDateFrom = calendar;
            tv_dateFrom.setText(ConversionUtils.getStringFromDateSelection(calendar.getTime()));
        }).Show("Utworzone od", mDateFrom));
		tv_dateTo = (TextView)mView.findViewById(R.id.tv_data_do);
		tv_dateTo.setText(ConversionUtils.getStringFromDateSelection(mDateTo.getTime()));
		tv_dateTo.setOnClickListener(v -> new DialogDate(mContext, calendar -> {
            mDateTo = calendar;
            tv_dateTo.setText(ConversionUtils.getStringFromDateSelection(calendar.getTime()));
        }).Show("Utworzone do", mDateTo));

		List<Magazyn> collection = new ArrayList<>(magazynDao.findAll(mDb));
		collection.add(0, new Magazyn(0, mContext.getString(R.string.all_stocks), mContext.getString(R.string.all_stocks)));

		mSpMagazyn = (Spinner)mView.findViewById(R.id.SP_Magazyn);
		ArrayAdapter<Magazyn> magazynArrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, collection);
		mSpMagazyn.setAdapter(magazynArrayAdapter);
		mUserSelection = mUserSelectionDao.get(mTypDokumentu, mUserName);
		// If the saved id matches no entry, the spinner stays on index 0, the "all stocks" entry.
		setSelectedStock(mSpMagazyn, magazynArrayAdapter, mUserSelection.getWarehouse1Id());

		//Kryterium STATUSY i BLOKADY
		if(podmiot.supportsDocumentStatusAndBlockadeParameters()) {
			mTvDocumentStatus = (TextView)mView.findViewById(R.id.tv_status_dok);
			// The status chooser is wired only when statuses exist, and each show() clears any
			// earlier status choice.
			if(mCriterion.getStatusyCount() > 0){
				mStatusChoice = new boolean[mCriterion.getStatusyCount()];
				mTvDocumentStatus.setOnClickListener(v -> new DialogDocumentStatus(mContext, choice -> {
                    mStatusChoice = choice;
                    String selText = getDocumentStatusSelection();
                    // An empty selection is shown as the "any" text instead of a blank label.
                    mTvDocumentStatus.setText(selText.isEmpty() ? mContext.getString(R.string.any_selection) : selText);
                }, mStatusChoice, mCriterion.getStatusyList()).show(R.string.document_status));
			}
			mTvDocumentBlockade = (TextView)mView.findViewById(R.id.tv_blokada_dok);
			// Each tap passes the current mBlockadeChoice into a new blockade dialog, which fills
			// in its initial checks.
			mTvDocumentBlockade.setOnClickListener(v -> new DialogDocumentBlockade(mContext, choice -> {
                mBlockadeChoice = choice;
                String selText = getDocumentBlockadeSelection();
                mTvDocumentBlockade.setText(selText.isEmpty() ? mContext.getString(R.string.any_selection) : selText);
            }, mBlockadeChoice).show(R.string.document_realisation_blockade));
		}else{
			mView.findViewById(R.id.ll_kryt_dok).setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					hideSoftKeyboard();
					//Pozyskanie danych
					Magazyn m = (Magazyn) mSpMagazyn.getSelectedItem();
					DokumentyProto.ParamDokumenty.Builder param = DokumentyProto.ParamDokumenty.newBuilder();
					// When a name is given, the warehouse, dates, statuses and blockade are left
					// unset in the message.
					if (mEtName.length() > 0) param.setPNazwa(mEtName.getText().toString());
					else {
                        param.setPIdMagazynu(m.mId);
                        param.setPDataOd(ConversionUtils.getStringFromDate(mDateFrom.getTime()));
                        param.setPDataDo(ConversionUtils.getStringFromDate(mDateTo.getTime()));
                        param.setPStatusy(getDocumentStatusSelection());
                        param.setPBlokada(getDocumentBlockadeSelection());
                    }
					param.setPTypDokumentu(mTypDokumentu);
					// The warehouse is saved even for a name search, so the next show() preselects
					// it.
					mUserSelection.setWarehouse1Id(m.mId);
					mUserSelectionDao.save(mUserSelection);
					mListener.onGetCriterions(param.build());
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					hideSoftKeyboard();
					dialog.cancel();
				})
				.setTitle(R.string.documents_downloading)
				.setView(mView)
				.show();
	}

	/**
	 * Joins the symbols of the checked statuses with commas in list order; for example, with
	 * statuses A, B and C and checks at 0 and 2 the result is "A,C", and with no checks it is "".
	 * mStatusChoice must be at least as long as the status list.
	 */
	private String getDocumentStatusSelection(){
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for(DokumentyProto.StatusDokumentu status : mCriterion.getStatusyList()){
			if(mStatusChoice[i]){
				if(sb.length() > 0) sb.append(",");
				sb.append(status.getSymbol());
			}
			i++;
		}

		return sb.toString();
	}

	/**
	 * Joins the checked blockade codes the same way: both checked gives "T,N", only the second
	 * gives "N", and none gives "".
	 */
	private String getDocumentBlockadeSelection(){
		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < mDocumentBlockade.length; i++ ){
			if(mBlockadeChoice[i]){
				if(sb.length() > 0) sb.append(",");
				sb.append(mDocumentBlockade[i]);
			}
		}

		return sb.toString();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()) imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The loop does not stop at a match, so with duplicate ids the last matching entry stays
	 * selected.
	 */
	private void setSelectedStock(Spinner spinner, ArrayAdapter<Magazyn> adapter, int id){
		int spinnerItem = adapter.getCount();
		for (int i = 0; i < spinnerItem; i++) {
			if(adapter.getItem(i).mId == id){
				spinner.setSelection(i);
			}
		}

	}

}
