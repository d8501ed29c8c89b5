/*
 * Shows a dialog with one text field and, when OK is pressed, passes its text, which may be empty,
 * to the given consumer. Cancel only closes it, and the dismiss listener hides the keyboard on
 * every path by which the dialog closes.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.util.Utilities;

public class DialogSearchPartner {

    public Dialog show(Activity activity, final Delegates.Consumer<String> toDoWithName) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search_partner,
                null, false);
        EditText etSymbol = (EditText) view.findViewById(R.id.ET_Phrase);
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(activity).setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                    toDoWithName.accept(etSymbol.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> Utilities.hideKeyboard(activity)).create();
        // The keyboard is requested on first display so the field can be typed into at once.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.show();
        return  alertDialog;
    }
}
