/*
 * Lists the document positions whose scanned quantity exceeds their stock, in a dialog that closes
 * only through OK. show filters the given positions with getInvalidPositions, binds the result
 * through a StockLevelArrayAdapter, and hides the keyboard when OK is pressed. Enter on key-down
 * presses OK as well.
 */
package pl.zennonex.xmag.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.arrayadapter.StockLevelArrayAdapter;
import pl.zennonex.xmag.dataobject.database.PozycjaDokumentu;

public class DialogStockLevelExceeded {

    public static void show(Activity activity, List<PozycjaDokumentu> dataList) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_stock_level_exceeded, null);

        // The dialog is shown even when no position exceeds its stock, in which case the list is
        // empty.
        StockLevelArrayAdapter adapter = new StockLevelArrayAdapter(activity, getInvalidPositions(dataList));
        ((ListView) dialogView.findViewById(R.id.lv_positions)).setAdapter(adapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> hideSoftKeyboard(dialogView, activity))
                .setView(dialogView);

        AlertDialog altDialog = alertDialogBuilder.show();
        altDialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okBtn = altDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okBtn != null) {
                    return okBtn.performClick();
                }
            }
            return false;
        });
    }

    /**
     * Hides the keyboard for the dialog view's window when the input method manager is active.
     */
    protected static void hideSoftKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm.isActive())
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Compares the scanned count times the scan conversion factor with mStan. For example, 3 scans
     * at factor 12 give 36, which is listed against a stock of 30 but not against a stock of 40.
     * Equal values are not listed, and the input list is left unchanged.
     */
    private static ArrayList<PozycjaDokumentu> getInvalidPositions(List<PozycjaDokumentu> dataList) {
        ArrayList<PozycjaDokumentu> result = new ArrayList<>();

        for (PozycjaDokumentu pozycja : dataList) {
            double ilosc = pozycja.getIloscSkan() * pozycja.getPrzelicznikSkan();
            if (ilosc > pozycja.mStan) {
                result.add(pozycja);
            }
        }

        return result;
    }
}
