/*
 * Shows a modal quantity-entry dialog and reports the parsed number to a listener. Show inflates
 * the layout, fills the numeric field and the optional body text, unit and reference-quantity
 * rows, and wires the plus, minus and clear buttons. It then builds the AlertDialog, whose OK
 * handler parses the field and calls onGetQuantity. Show stores the inflated view and the input
 * field in fields that addValue and hideSoftKeyboard read later, so those two work only after Show
 * has run.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.Uom;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaPartia;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.StringUtils;

public class DialogQuantity {
	
	/**
	 * Receives the entered quantity together with the unit, the create-new flag and the list that
	 * were given to Show, all passed through unchanged.
	 */
	public interface DialogQuantityListener
	{
		void onGetQuantity(double pQuantity, Uom uom, boolean pCreateNew, List<PozycjaPartia> pPartie);
	}

	private final Activity mContext;
	private DialogQuantityListener mListener;
	private EditText mUserInput;
	private View mView;

	public DialogQuantity(Activity pContext, DialogQuantityListener pListener) {
		mContext = pContext;
		mListener = pListener;
	}
	
	/**
	 * Adds a step (1 or -1 from the buttons) to the current text, treating empty text as 0; a
	 * result of 0 or below is shown as "0". For example "2.5" plus 1 gives 3.5, and "0.5" minus 1
	 * gives -0.5, which is shown as "0". Unparseable text leaves the field unchanged and shows a
	 * toast.
	 */
	private void addValue(double quantityToAdd){
		String quantityStr = mUserInput.getText().toString();
		
		try{
			if (!quantityStr.isEmpty()){
				quantityToAdd += Double.parseDouble(quantityStr);
			}
			mUserInput.setText(quantityToAdd > 0 ? ConversionUtils.quantityToString(quantityToAdd) : "0");
		}catch(Exception exc){
			Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * @param bodyText        - text to display in dialog
	 * @param defaultUom      - default unit of measure
	 * @param displayRefQty   - true if reference quantity should be displayed
	 * @param pRefQuantity    - quantity from referenced document, in reference uom
	 * @param pRefUomName     - unit of measure from referenced document
	 */
	public AlertDialog Show(final String pPrompt,
							final double currentQuantity,
							InputFilter[] pFilters,
							final boolean createNewPosition,
							String bodyText,
							final Uom defaultUom,
							boolean displayRefQty,
							final double pRefQuantity,
							final String pRefUomName,
							final List<PozycjaPartia> partie)
	{
		//Perpare the dialog view
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.dialog_quantity, null);

		//Setup view elements
		mUserInput = (EditText) mView.findViewById(R.id.ET_DialogPhrase);
		// A zero quantity leaves the field empty instead of showing 0.
		mUserInput.setText(currentQuantity == 0 ? "" : ConversionUtils.quantityToString(currentQuantity));
		mUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Puts the cursor after the prefilled text so typing appends to it.
		mUserInput.setSelection(mUserInput.getText().length());
		// Given filters replace the field's current filter set; null keeps the existing ones.
		if(pFilters != null)
		{
			mUserInput.setFilters(pFilters);
		}

		mView.findViewById(R.id.bt_increment_quantity).setOnClickListener(v -> addValue(1));
		mView.findViewById(R.id.bt_decrement_quantity).setOnClickListener(v -> addValue(-1));
		final TextView textPrompt = (TextView)mView.findViewById(R.id.TV_DialogTitle);
		textPrompt.setText(pPrompt);

		final TextView tvBodyText = (TextView)mView.findViewById(R.id.tv_body_text);
		if (StringUtils.isValueNullOrEmpty(bodyText)){
			tvBodyText.setVisibility(View.GONE);
		}else{
			tvBodyText.setVisibility(View.VISIBLE);
			tvBodyText.setText(bodyText);
		}

		//Unit of measure
		if (defaultUom == null || defaultUom.mName.isEmpty()){
			mView.findViewById(R.id.ll_uom).setVisibility(View.GONE);
		}else{
			((TextView) mView.findViewById(R.id.tv_uom)).setText(defaultUom.mName);
		}

		//Reference quantity
		if (displayRefQty){
			final String refUomName = pRefUomName == null ? "" : pRefUomName;
			((TextView) mView.findViewById(R.id.tv_ref_qty)).setText(ConversionUtils.quantityToString(pRefQuantity) + " " + refUomName);
		}else{
			mView.findViewById(R.id.ll_ref_qty).setVisibility(View.GONE);
		}

		mView.findViewById(R.id.bt_delete).setOnClickListener(view -> mUserInput.setText(""));

		// construct the dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setCancelable(true)
				.setView(mView)
				.setPositiveButton(R.string.ok, (dialog, id) -> {
					hideSoftKeyboard();
					String newValueTxt = mUserInput.getText().toString();
					if (!newValueTxt.isEmpty())
					{
						try
						{
							double newQuantity = Double.parseDouble(newValueTxt);
							mListener.onGetQuantity(newQuantity, defaultUom, createNewPosition, partie);
						} catch (Exception exc)
						{
							Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(mContext, R.string.err_empty_quantity, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, id) -> {
					hideSoftKeyboard();
					dialog.cancel();
				});

		// Show the dialog
		AlertDialog pDialogQuantity = alertDialogBuilder.create();
		// Asks for the keyboard to be shown when the dialog window takes focus; it is set before
		// show so it applies on first display.
		pDialogQuantity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		pDialogQuantity.show();
		// Enter on key-down is routed to the OK button's click, which runs the same
		// parse-and-report path; returning the click result marks the key as consumed. The button
		// is looked up inside the handler, after show has created it.
		pDialogQuantity.setOnKeyListener((dialogInterface, keyCode, event) ->
		{
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				Button ok = pDialogQuantity.getButton(DialogInterface.BUTTON_POSITIVE);
				if (ok != null)
				{
					return ok.performClick();
				}
			}
			return false;
		});
		return pDialogQuantity;
	}
	
	/**
	 * Uses the window token of the view inflated by Show, so it must run after Show. Does nothing
	 * if no input method is active.
	 */
	protected void hideSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)mContext.
				getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()){
			inputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
