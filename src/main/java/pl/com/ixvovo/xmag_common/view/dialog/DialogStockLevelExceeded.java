/*
 * Shows a dialog that lists the document positions whose scanned quantity is above their stock
 * level. getInvalidPositions filters the given list, StockLevelArrayAdapter renders the result in
 * the inflated ListView, and the alert wraps that view. The dialog cannot be cancelled with Back,
 * so it is closed only through OK or the Enter key, and either one hides the soft keyboard.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.view.StockLevelArrayAdapter;

public class DialogStockLevelExceeded {

	public static void show(Activity context, List<PozycjaDokumentu> positions) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_stock_level_exceeded, null);

		StockLevelArrayAdapter adapter = new StockLevelArrayAdapter(context, getInvalidPositions(positions));
		ListView listView = (ListView) view.findViewById(R.id.lv_positions);
		listView.setAdapter(adapter);

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialog1, which) -> hideSoftKeyboard(view, context))
				.setView(view).show();

		// Enter is handled only on ACTION_DOWN so one key press clicks OK once rather than twice;
		// returning the click result consumes the event, and other keys return false so they keep
		// their default handling.
		dialog.setOnKeyListener((dialog1, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null)
					return btn.performClick();
			}
			return false;
		});
	}

	protected static void hideSoftKeyboard(View windowToken, Activity context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(windowToken.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A position is kept when its scanned quantity times its conversion factor is strictly above
	 * mStan. For example, 3 scanned at a factor of 2 gives 6, which is above a stock of 5 and is
	 * listed, while 6 against a stock of 6 is not. An empty input gives an empty list.
	 */
	private static ArrayList<PozycjaDokumentu> getInvalidPositions(List<PozycjaDokumentu> positions) {
		ArrayList<PozycjaDokumentu> list = new ArrayList<>();
		for (PozycjaDokumentu p : positions) {
			if (p.getIloscSkan().multiply(p.getPrzelicznikSkan()).doubleValue() > p.mStan)
				list.add(p);
		}
		return list;
	}
}
