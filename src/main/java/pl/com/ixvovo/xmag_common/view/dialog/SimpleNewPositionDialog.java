/*
 * Shows a dialog for entering the quantity of a new position for a Towar, either typed in or
 * changed in steps of one with the plus and minus buttons. On OK the text is parsed and passed
 * with the Towar to the listener; a parse error or an empty field only shows a toast. Show fills
 * mView and mUserInput, so addValue and hideSoftKeyboard work only after it, and each later Show
 * call replaces them.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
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

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;

public class SimpleNewPositionDialog {

	private Activity mContext;
	private View mView;
	private DialogNewPositionListener mListener;
	private EditText mUserInput;

	public SimpleNewPositionDialog(Activity context, DialogNewPositionListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Adds d to the number in the field, treating an empty field as 0. For example, "2" with -1
	 * gives 1, while "1" with -1 gives 0, which blanks the field. Text that does not parse shows a
	 * toast and leaves the field unchanged.
	 */
	private void addValue(double d) {
		String phrase = mUserInput.getText().toString();
		try {
			if (!phrase.isEmpty())
				d += Double.parseDouble(phrase);
			mUserInput.setText(d > 0 ? ConversionUtils.quantityToString(d) : "");
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
		}
	}

	public AlertDialog Show(final Towar tow, double qty, InputFilter[] filters) {
		LayoutInflater li = LayoutInflater.from(mContext);
		mView = li.inflate(R.layout.dialog_quantity, null);

		mUserInput = mView.findViewById(R.id.ET_DialogPhrase);
		// A starting quantity of 0 leaves the field empty so the user types from scratch.
		mUserInput.setText(qty == 0 ? "" : ConversionUtils.quantityToString(qty));
		mUserInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// With null filters the field keeps its default filters.
		if (filters != null) {
			mUserInput.setFilters(filters);
		}
		mView.findViewById(R.id.bt_increment_quantity).setOnClickListener(v -> addValue(1));
		mView.findViewById(R.id.bt_decrement_quantity).setOnClickListener(v -> addValue(-1));
		TextView dialogTitle = mView.findViewById(R.id.TV_DialogTitle);
		dialogTitle.setText(mContext.getString(R.string.new_position_creating));
		// The shared dialog_quantity layout has two rows that this dialog does not fill, so they
		// are hidden.
		mView.findViewById(R.id.ll_ref_qty).setVisibility(View.GONE);
		mView.findViewById(R.id.ll_uom).setVisibility(View.GONE);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder
				.setCancelable(true)
				.setView(mView)
				.setPositiveButton(R.string.ok, (dialog, id) -> {
					hideSoftKeyboard();
					String phrase = mUserInput.getText().toString();
					if (!phrase.isEmpty()) {
						try {
							double d = Double.parseDouble(phrase);
							mListener.onAddNewPosition(tow, d);
						} catch (Exception e) {
							Toast.makeText(mContext, R.string.incorrect_quantity_format, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, R.string.err_empty_quantity, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.cancel,
						(dialog, id) -> {
							hideSoftKeyboard();
							dialog.cancel();
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// The soft-input mode is set before show so the keyboard opens together with the dialog.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
		// The button exists only once the dialog is showing, hence the null check; Enter on
		// key-down clicks OK so the entry can be confirmed from the keyboard.
		alertDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null)
					return btn.performClick();
			}
			return false;
		});
		return alertDialog;
	}

	protected void hideSoftKeyboard() {
		final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public interface DialogNewPositionListener {
		void onAddNewPosition(Towar tow, double qty);
	}
}
