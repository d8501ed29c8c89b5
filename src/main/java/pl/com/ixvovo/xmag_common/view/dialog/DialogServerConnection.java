/*
 * Dialog for entering a server host and port, with stored values offered in dropdowns. The
 * constructor builds the view, the adapters and the AlertDialog once. Each show refills the
 * dropdowns from settings, sets the fields, opens the dialog and installs the OK and second-button
 * handlers. OK validates the input locally and hands valid data to the listener without closing
 * the dialog. The second button either switches to offline mode, closing only if the listener
 * agrees, or acts as Cancel; showMessage writes text into the error line below the fields.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.SimpleMessageDisplay;

public class DialogServerConnection implements SimpleMessageDisplay {
    public interface IDialogServerConnection {
        void onDataConfirmed(AlertDialog alertDlg, String host, String port);

        boolean onOfflineModeSelected();
    }

    private ArrayAdapter<String> mHostsArrayAdapter;
    private ArrayAdapter<String> mPortsArrayAdapter;
    private String[] hosts;
    private String[] ports;
    private AppCompatAutoCompleteTextView etHost;
    private AppCompatAutoCompleteTextView etPort;
    private AlertDialog alertDialog;
    private TextView mTvError;
    private final Activity mContext;
    private DialogServerConnection.IDialogServerConnection mListener;

    public DialogServerConnection(final Activity context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_server_connection, null, false);

        mHostsArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item);
        mPortsArrayAdapter = new ArrayAdapter<>(context, R.layout.simple_spinner_item);

        etHost = (AppCompatAutoCompleteTextView) view.findViewById(R.id.etHost);
        etHost.setAdapter(mHostsArrayAdapter);
        // An unreachable threshold means typing never opens suggestions; the lists appear only
        // through the dropdown buttons.
        etHost.setThreshold(Integer.MAX_VALUE);
        View imageButton = view.findViewById(R.id.hostname_dropdown_button);
        // Reattaches the adapter, then opens the full list.
        imageButton.setOnClickListener(v -> {
            etHost.setAdapter(mHostsArrayAdapter);
            etHost.showDropDown();
        });

        etPort = (AppCompatAutoCompleteTextView) view.findViewById(R.id.etPort);
        etPort.setAdapter(mPortsArrayAdapter);
        etPort.setThreshold(Integer.MAX_VALUE);
        imageButton = view.findViewById(R.id.port_dropdown_button);
        imageButton.setOnClickListener(v -> {
            etPort.setAdapter(mPortsArrayAdapter);
            etPort.showDropDown();
        });

        mTvError = (TextView) view.findViewById(R.id.tvError);

        // The error line starts hidden; INVISIBLE keeps its space in the layout.
        clearError();

        // Both buttons get no handlers here and real ones in show, which replace the default
        // close-on-click.
        alertDialog = new AlertDialog.Builder(context).setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.offline_mode, null)
                .setOnDismissListener(dialog -> {

                }).create();
        // Enter on key-down clicks OK, so it goes through the same validation.
        alertDialog.setOnKeyListener((dialogInterface, keyCode, event) ->
        {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                Button ok1 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (ok1 != null)
                {
                    return ok1.performClick();
                }

            }
            return false;
        });
    }

    /**
     * Empties the error text and hides the line while keeping its space.
     */
    private void clearError() {
        mTvError.setText("");
        mTvError.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String message) {
        mTvError.setText(message);
        mTvError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(final int messageId) {
        mTvError.setText(messageId);
        mTvError.setVisibility(View.VISIBLE);
    }

    public boolean isShowing(){
        return alertDialog.isShowing();
    }

    public AlertDialog show(final String hostName,
                      final String port,
                      final CommonSettingsProvider settingsProvider,
                      final boolean allowOfflineMode,
                      final DialogServerConnection.IDialogServerConnection listener,
                      final String initialMessage)
    {
        mListener = listener;
        clearError();
        // Stored lists are separated by ";", so "a;b" gives two entries. An empty setting gives
        // one empty entry, because splitting an empty string returns a single empty element.
        hosts = settingsProvider.getString("host_list", "")
                .split(";");
        ports = settingsProvider.getString("port_list", "")
                .split(";");

        mHostsArrayAdapter.clear();
        mHostsArrayAdapter.addAll(hosts);

        mPortsArrayAdapter.clear();
        mPortsArrayAdapter.addAll(ports);

        etHost.setText(hostName);
        etPort.setText(port);

        alertDialog.show();
        Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Set after show because the button is looked up from the shown dialog; it is replaced on
        // each show.
        ok.setOnClickListener(view -> {
            clearError();
            // An unparseable port leaves 0, which fails the range check below: "8080" passes,
            // while "0", "70000" and "abc" are rejected.
            int portInt = 0;
            String host = etHost.getText().toString();
            String portStr = etPort.getText().toString();
            try {
                portInt = Integer.parseInt(portStr);
            } catch (Exception exc) {
            }

            // The host is checked first, so each click sets at most one field error.
            if (host.isEmpty()) {
                etHost.setError(mContext.getString(R.string.complete_field));
                etHost.requestFocus();
            } else if (portInt < 1 || portInt > 65535) {
                etPort.setError(mContext.getString(R.string.incorrect_port_number));
                etPort.requestFocus();
            } else {
                // The raw port text is passed on, not the parsed number, and the dialog stays
                // open.
                mListener.onDataConfirmed(alertDialog, host, portStr);
            }
        });
        Button offlineModeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // In offline mode the second button closes the dialog only when the listener returns true;
        // otherwise it is relabelled Cancel and simply closes.
        if (allowOfflineMode) {
            offlineModeBtn.setText(R.string.offline_mode);
            offlineModeBtn.setOnClickListener(v ->
            {
                if (mListener.onOfflineModeSelected()) {
                    alertDialog.dismiss();
                }
            });
        } else {
            offlineModeBtn.setText(R.string.cancel);
            offlineModeBtn.setOnClickListener(v -> alertDialog.dismiss());
        }

        // Shown after clearError above, so a non-empty initial message stays visible when the
        // dialog opens.
        if (initialMessage != null && !initialMessage.isEmpty())
        {
            showMessage(initialMessage);
        }
        return alertDialog;
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void closeDialog(){
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
    }
}
