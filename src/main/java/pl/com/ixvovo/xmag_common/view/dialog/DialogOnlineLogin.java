/*
 * Runs the login dialog used while a server is reachable. Choosing an entity starts
 * TaskGetUserList on the supplied executor with the API given to show(). A non-empty result is
 * saved into the entity's local database together with the erp_type and entity_name parameters,
 * then shown sorted. The OK button checks only that a user is chosen and a required password is
 * present, then passes user, password, entity and the remember-login flag to the callback without
 * checking the password itself. The Back button and the host:port link both return to the server
 * connection dialog.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetUserList;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.view.EntityArrayAdapter;

public class DialogOnlineLogin {

    /**
     * onRequestedOnlineLogon receives the choices from OK. closeConnection is forwarded from the
     * user-list task, and showServerConnectionDialog is always called with null here.
     */
    public interface InterfaceDialogOnlineLogin {
        void onRequestedOnlineLogon(String user, String password, Podmiot podmiot, boolean rememberLogin);

        void closeConnection();

        void showServerConnectionDialog(String message);
    }

    /**
     * Each entity selection runs its TaskGetUserList on this executor.
     */
    private final Executor mExecutor;
    private final InterfaceDialogOnlineLogin interfaceDialogOnlineLogin;

    private AppCompatActivity mContext;

    private Spinner entitiesSpinner;
    /**
     * Holds plain user names from the server, not user objects as in the offline dialog.
     */
    private ArrayAdapter<String> usersAdapter;
    private Spinner usersSpinner;
    private EditText etPassword;
    private CheckBox cbRememberLogin;

    private EntityArrayAdapter entitiesAdapter;
    /**
     * Set in show() before the dialog appears; each user-list task started afterwards gets this
     * API.
     */
    private BaseServerApi mApi;
    private TextView tvCurrentHostPort;
    private UsersDaoV2 mUsersDao = new UsersDaoV2();
    private AlertDialog onlineDialog;
    private TextView mTvError;
    private ParametersDao mParamDao = new ParametersDao();

    public DialogOnlineLogin(AppCompatActivity context, Executor executor, InterfaceDialogOnlineLogin _interfaceDialogOnlineLogin) {
        mExecutor = executor;
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_online_login, null, false);
        interfaceDialogOnlineLogin = _interfaceDialogOnlineLogin;

        entitiesSpinner = dialogView.findViewById(R.id.spEntity);
        usersAdapter = new ArrayAdapter(mContext,
                R.layout.login_spinner_item);
        usersSpinner = dialogView.findViewById(R.id.spUser);
        usersSpinner.setAdapter(usersAdapter);
        etPassword = dialogView.findViewById(R.id.etPassword);
        cbRememberLogin = dialogView.findViewById(R.id.cbRememberLogin);

        entitiesAdapter = new EntityArrayAdapter(mContext, inflater, false);

        tvCurrentHostPort = dialogView.findViewById(R.id.tvCurrentHostPort);
        // The underline marks host:port as clickable; tapping it returns to the server connection
        // dialog.
        tvCurrentHostPort.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        entitiesSpinner.setAdapter(entitiesAdapter);
        entitiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entity's toString() is the name sent to TaskGetUserList; the Podmiot itself
                // is kept for the database name and defaults.
                final Podmiot podmiot = (Podmiot) entitiesSpinner.getSelectedItem();
                final String selected = podmiot.toString();

                clearError();
                usersAdapter.clear();
                new TaskGetUserList(selected, mContext, new TaskGetUserList.TaskGetUserListListener() {
                    @Override
                    public void onUsersFound(List<ControlProto.Uzytkownik> uzytkownicy) {
                        // A null or empty server list shows no_users_from_server and leaves the
                        // user list empty.
                        if (uzytkownicy != null && !uzytkownicy.isEmpty()) {
                            // Saving the server's users, ERP type and entity name into the entity
                            // database keeps a local copy. The database is opened writable and
                            // closed before the UI is updated.
                            DbHelper.openInstance(podmiot.getDbName(), mContext);
                            SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
                            mUsersDao.save(uzytkownicy, db);
                            mParamDao.setLong(db, "erp_type", podmiot.getErpType());
                            mParamDao.setString(db, "entity_name", podmiot.getName());
                            DbHelperSingleton.closeInstance();

                            List<String> users = new ArrayList<>(uzytkownicy.size());
                            for (ControlProto.Uzytkownik uzytkownik : uzytkownicy) {
                                users.add(uzytkownik.getNazwa());
                            }
                            // Sorted ignoring case; for example "bob", "Adam", "celina" become
                            // Adam, bob, celina.
                            Collections.sort(users, String::compareToIgnoreCase);

                            // Clearing again before adding makes each response replace the list
                            // rather than append to it, so when selections overlap, the last
                            // response to arrive decides the contents.
                            usersAdapter.clear();
                            usersAdapter.addAll(users);

                            clearError();
                            selectRememberedUser(usersSpinner, usersAdapter, podmiot.getDefaultUser());
                        } else {
                            setError(R.string.no_users_from_server);
                        }
                    }

                    @Override
                    public void showError(String message) {
                        mTvError.setText(message);
                        mTvError.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void closeConnection() {
                        interfaceDialogOnlineLogin.closeConnection();
                    }
                }, mApi).executeOnExecutor(mExecutor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // As in the offline dialog, OK gets a null listener so its handler, set after show(), can
        // keep the dialog open. Back dismisses the dialog and asks for the server connection
        // dialog.
        onlineDialog = new AlertDialog.Builder(mContext).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.back, (dialogInterface, i) -> interfaceDialogOnlineLogin.showServerConnectionDialog(null)).setOnDismissListener(dialogInterface -> {
        }).create();

        // cancel() closes this dialog before the server connection dialog is requested.
        tvCurrentHostPort.setOnClickListener(view -> {
            onlineDialog.cancel();
            interfaceDialogOnlineLogin.showServerConnectionDialog(null);
        });

        // Enter key-down clicks OK once; other keys pass through.
        onlineDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            // Enter key triggers the positive button
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Button posButton = onlineDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (posButton != null) {
                    return posButton.performClick();
                }
            }
            return false;
        });

        // clearError, setError and the task's showError all use mTvError, so it must be assigned
        // before any of them runs.
        mTvError = dialogView.findViewById(R.id.tvError);
        clearError();
    }

    public void setError(int error) {
        mTvError.setText(error);
        mTvError.setVisibility(View.VISIBLE);
    }

    private void clearError() {
        mTvError.setText("");
        mTvError.setVisibility(View.INVISIBLE);
    }

    public void setError(String error) {
        mTvError.setText(error);
        mTvError.setVisibility(View.VISIBLE);
    }

    /**
     * Matches on getName(), while the offline dialog matches on toString(). With no match the
     * spinner keeps its current selection, and there is no fallback to position 0.
     */
    private void selectDefaultEntity(ArrayAdapter<Podmiot> adapter, String defaultPodmiotName) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (defaultPodmiotName.equals(entitiesAdapter.getItem(i).getName())) {
                entitiesSpinner.setSelection(i);
                break;
            }
        }
    }

    private void clearUserInput() {
        clearError();
        etPassword.setText("");
    }

    /**
     * rememberedEntityName must be non-null; an empty name skips preselection. Host and port are
     * shown joined, so host "srv" and port 5000 give "srv:5000".
     */
    public Dialog show(BaseServerApi api, List<Podmiot> podmiots, String host, int port, String rememberedEntityName) {
        clearUserInput();
        mApi = api;
        tvCurrentHostPort.setText(host + ":" + port);

        entitiesAdapter.clear();
        entitiesAdapter.addAll(podmiots);
        entitiesAdapter.notifyDataSetChanged();
        if (!rememberedEntityName.isEmpty()) {
            selectDefaultEntity(entitiesAdapter, rememberedEntityName);
        }

        onlineDialog.show();

        // Replaced on each show. The dialog is never dismissed here, so after a request it stays
        // open and closing it is left to the caller.
        onlineDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String user = (String) usersSpinner.getSelectedItem();
            String password = etPassword.getText().toString();
            Podmiot podmiot1 = (Podmiot) entitiesSpinner.getSelectedItem();

            // Checks run in order: no user gives a toast, a required but empty password gives an
            // error on the password field, and otherwise the callback is called.
            if (user == null || user.isEmpty()) {
                showToast(R.string.choose_user);
            } else if (podmiot1.requiresPassword() && password.isEmpty()) {
                etPassword.setError(mContext.getString(R.string.enter_password));
            } else {
                interfaceDialogOnlineLogin.onRequestedOnlineLogon(user, password, podmiot1, cbRememberLogin.isChecked());
            }
        });

        return onlineDialog;
    }

    protected void showToast(int error) {
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    protected void showToastLong(int error) {
        Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
    }

    protected void showToast(String error) {
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches on the item's toString(). An empty name or no match leaves the spinner's current
     * selection unchanged.
     */
    private void selectRememberedUser(Spinner spinner, ArrayAdapter adapter, String rememberedUser) {
        if (!rememberedUser.isEmpty()) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (rememberedUser.equals(adapter.getItem(i).toString())) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }
}
