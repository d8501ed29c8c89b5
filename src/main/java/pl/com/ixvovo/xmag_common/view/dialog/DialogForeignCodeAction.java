package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.BarcodeInfo;

/**
 * Asks what to do with a scanned code that no article has. The chosen action is passed on with
 * the code as one of the pref_foreign_code_action values: "assign_ean_to_article",
 * "create_manually" or "create_on_the_fly". Cancel passes nothing.
 */
public class DialogForeignCodeAction {

    public interface ForeignCodeActionListener {
        void onForeignCodeAction(BarcodeInfo barcode, String action);
    }

    public Dialog show(Activity activity, final ForeignCodeActionListener listener, final BarcodeInfo barcode) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_foreign_code_action, null, false);
        ((TextView) view.findViewById(R.id.tv_barcode))
                .setText(activity.getString(R.string.foreign_code_question, barcode.getBarcode()));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.foreign_code_action)
                .setView(view)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .create();

        setAction(view, R.id.bt_assign_ean_to_article, dialog, listener, barcode, "assign_ean_to_article");
        setAction(view, R.id.bt_create_article_manually, dialog, listener, barcode, "create_manually");
        setAction(view, R.id.bt_create_article_automatically, dialog, listener, barcode, "create_on_the_fly");

        dialog.show();
        return dialog;
    }

    /**
     * The dialog is closed before the action runs, since the action may open a screen or another
     * dialog.
     */
    private void setAction(View view, int buttonId, final Dialog dialog, final ForeignCodeActionListener listener,
                           final BarcodeInfo barcode, final String action) {
        view.findViewById(buttonId).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onForeignCodeAction(barcode, action);
        });
    }
}
