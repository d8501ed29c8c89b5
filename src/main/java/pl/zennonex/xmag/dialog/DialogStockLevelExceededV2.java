/*
 * Shows already-checked verification results, unfiltered, in a dialog with Continue and Fix
 * buttons that only a button press closes.
 */
package pl.zennonex.xmag.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.StockLevelArrayAdapterV2;
import pl.zennonex.xmag.dataobject.PositionVerificationResult;

public class DialogStockLevelExceededV2 {
    public static void show(Activity activity, List<PositionVerificationResult> dataList, DialogInterface.OnClickListener listener) {
        // Inflated without a parent because AlertDialog supplies the container through setView.
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_stock_level_exceeded, null);

        StockLevelArrayAdapterV2 adapter = new StockLevelArrayAdapterV2(activity, dataList);
        ((ListView) dialogView.findViewById(R.id.lv_positions)).setAdapter(adapter);

        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setPositiveButton(R.string.continue_, (dialog, which) -> {
                hideSoftKeyboard(dialogView, activity);
                // A null listener is allowed. In that case Continue only hides the keyboard, and
                // Fix, which receives the listener directly as the negative button, only closes
                // the dialog.
                if (listener != null)
                    listener.onClick(dialog, which);
            })
                .setNegativeButton(R.string.fix, listener)
            .setView(dialogView)
            .show();
    }

    protected static void hideSoftKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
