/*
 * Builds one reusable dialog in which the user picks a warehouse for a given article before a
 * batch list is downloaded. The constructor loads the warehouse list once from the database and
 * puts an extra "all stocks" entry with id 0 at the front. Each show() call preselects a
 * warehouse, stores the article id and name, and displays that same AlertDialog again. OK hides
 * the keyboard and passes the chosen warehouse id, the article id and an empty hint string to the
 * listener. Cancel hides the keyboard and closes the dialog.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Magazyn;

public class DialogBatchCriterion {
	//Interfejs
	public interface DialogBatchCriterionListener{
		void onGetCriterion(int idMagazynu, int idTowaru, String podpowiedzSerii);
	}
	
	//Zmienne
	private	Activity	mContext;
	/**
	 * Set by show() and read only when OK is pressed, so the listener always gets the id from the
	 * latest show() call.
	 */
	private int			mArticleId;
	private SQLiteDatabase mDb;
	private MagazynDao mMagazynDao;
	private Spinner		  mSpMagazyn;
	private ArrayAdapter<Magazyn> mSpinnerMagazynArrayAdapter;
	private TextView	  mTvArticleName;
	private View		  mView;
	private AlertDialog   mDialog;
	private DialogBatchCriterionListener mListener;
	
	//KONSTRUKTOR
	public DialogBatchCriterion(Activity c, DialogBatchCriterionListener listener, SQLiteDatabase db){
		mContext = c;
		mDb = db;
		mListener = listener;
		mMagazynDao = new MagazynDao();
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_batch_criterion, null);
		mTvArticleName = mView.findViewById(R.id.tv_article_name);

		List<Magazyn> collection = new ArrayList<>(mMagazynDao.findAll(mDb));
		// Index 0 stands for all warehouses, and id 0 is what reaches the listener when it is
		// chosen; the entry is added to a mutable copy of the DAO result.
		collection.add(0, new Magazyn(0, mContext.getString(R.string.all_stocks), mContext.getString(R.string.all_stocks)));

		mSpMagazyn = mView.findViewById(R.id.SP_Magazyn);
		mSpinnerMagazynArrayAdapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, collection);
		mSpMagazyn.setAdapter(mSpinnerMagazynArrayAdapter);

		mDialog = new AlertDialog.Builder(mContext)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					hideSoftKeyboard();
					//Pozyskanie danych
					Magazyn m = (Magazyn) mSpMagazyn.getSelectedItem();
					// The hint argument is always an empty string here.
					mListener.onGetCriterion(m.mId, mArticleId, "");
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					hideSoftKeyboard();
					dialog.cancel();
				})
				.setTitle(R.string.title_downloading_batch_list)
				.setView(mView)
				.create();
	}
	
	public Dialog show(int idMagazynu, int idTowaru, String nazwaTowaru){
		// If no entry has this id, the spinner keeps its current selection, which is index 0 on
		// the first show or the last choice on later ones.
		setSelectedStock(mSpMagazyn, mSpinnerMagazynArrayAdapter, idMagazynu);
		mArticleId = idTowaru;
		mTvArticleName.setText(nazwaTowaru);
		mDialog.show();

		return mDialog;
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()) imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The loop does not stop at a match, so if several entries share the id, the last one stays
	 * selected.
	 */
	private void setSelectedStock(Spinner spinner, ArrayAdapter<Magazyn> adapter, int idMagazynu){
		int spinnerItem = adapter.getCount();
		for (int i = 0; i < spinnerItem; i++) {
			if(adapter.getItem(i).mId == idMagazynu){
				spinner.setSelection(i);
			}
		}
	}
}
