/*
 * Shows a dialog listing positions that have already been checked, with a title that matches the
 * kinds of excess found. The caller's listener receives both buttons, so it tells Continue
 * (BUTTON_POSITIVE) from Fix (BUTTON_NEGATIVE) by the which argument. Continue first hides the
 * soft keyboard and then forwards the click, and a null listener only closes the dialog. The
 * dialog cannot be cancelled, so one of the two buttons must end it.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PositionVerificationResult;
import pl.com.ixvovo.xmag_common.view.StockLevelArrayAdapterV2;

public class DialogStockLevelExceededV2 {

	public static void show(Activity context, List<PositionVerificationResult> invalidPositions, DialogInterface.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_stock_level_exceeded, null);

		TextView title = view.findViewById(R.id.dialog_title);
		// The whole list is scanned, so one result with each flag is enough to set both flags.
		boolean showPickingQtyExceed = false, showStockExceed = false;
		for (PositionVerificationResult p : invalidPositions) {
			if (p.mPickingQtyExceeded)
				showPickingQtyExceed = true;
			if (p.mStockExceeded)
				showStockExceed = true;
		}
		// When only the stock level is exceeded, or no flag is set, the title text from the layout
		// stays unchanged.
		if (showPickingQtyExceed && showStockExceed) {
			title.setText(R.string.picking_qty_and_stock_level_exceed);
		} else if (showPickingQtyExceed) {
			title.setText(R.string.picking_qty_exceed);
		}

		StockLevelArrayAdapterV2 adapter = new StockLevelArrayAdapterV2(context, invalidPositions);
		ListView listView = view.findViewById(R.id.lv_positions);
		listView.setAdapter(adapter);

		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setPositiveButton(R.string.continue_, (dialog1, which) -> {
					hideSoftKeyboard(view, context);
					if (listener != null)
						listener.onClick(dialog1, which);
				})
				.setNegativeButton(R.string.fix, listener)
				.setView(view).show();
	}

	protected static void hideSoftKeyboard(View windowToken, Activity context) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(windowToken.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
