/*
 * Collects a server address and port from the user, prefilled with the caller's values. It reports
 * either the entered pair or a switch to offline mode to an IDialogServerConnection listener. The
 * OK handler is attached only after show, which stops AlertDialog from closing on OK; the listener
 * receives the dialog and decides when to dismiss it.
 */
package pl.zennonex.xmag.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pl.zennonex.xmag.R;

public class DialogServerConnection {

    public interface IDialogServerConnection {
        void onDataConfirmed(AlertDialog dialog, String ip, String port);
        void onOfflineModeSelected();
    }

    private Context mContext;
    private IDialogServerConnection mListener;

    public DialogServerConnection(Context context, IDialogServerConnection listener) {
        mContext = context;
        mListener = listener;
    }

    public AlertDialog show(String ip, String port) {

        View dialogView =LayoutInflater.from(mContext).inflate(R.layout.dialog_server_connection, null, false);
        EditText etIp = (EditText) dialogView.findViewById(R.id.etIp);
        EditText etPort = (EditText) dialogView.findViewById(R.id.etPort);
        etIp.setText(ip);
        // The port field starts from the port passed by the caller.
        etPort.setText(port);

        AlertDialog altDialog = new AlertDialog.Builder(mContext)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null) //sets listener below
                .setNegativeButton(R.string.offline_mode, (dialog, which) ->  {
                    dialog.dismiss();
                    mListener.onOfflineModeSelected();
                })
                .setOnDismissListener(dialog -> {
                })
                .create();

        // Enter on key-down presses OK; the button is looked up at key time, after show has
        // created it.
        altDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okBtn = altDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (okBtn != null) {
                    return okBtn.performClick();
                }
            }
            return false;
        });

        altDialog.show();

        // getButton returns the button only after show, which is why this listener is attached
        // here.
        Button okBtn = altDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okBtn.setOnClickListener(v -> {
            String ipData = etIp.getText().toString();
            String portData = etPort.getText().toString();
            // If either field is empty, the dialog stays open with a toast and the listener is
            // skipped. The text is passed on as typed, without trimming or parsing.
            if (ipData.isEmpty() || portData.isEmpty()) {
                Toast.makeText(mContext, R.string.complete_data, Toast.LENGTH_SHORT).show();
                return;
            }

            mListener.onDataConfirmed(altDialog, ipData, portData);
        });

        return altDialog;
    }
}
