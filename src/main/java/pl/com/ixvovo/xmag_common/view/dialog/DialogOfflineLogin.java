/*
 * Runs a login dialog that works without a server connection. The user picks an entity, the user
 * list is reloaded from that entity's own database, and the typed password is checked against the
 * stored hash. The constructor wires the views, listeners and AlertDialog once.
 * showOfflineLoginDialog refills the entities, restores the remembered selections and installs the
 * OK handler on every show. The per-entity reads open the entity database through
 * DbHelper.openInstance, read through DbHelperSingleton and close it again. Success goes to
 * InterfaceDialogOfflineLogin; failures stay in the dialog as text in the error view.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.DbHelper;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.dataobject.db.Uzytkownik;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.view.EntityArrayAdapter;

public class DialogOfflineLogin {
    private Spinner entitiesSpinner;
    private Spinner usersSpinner;
    private EditText etPassword;
    /**
     * Created once in the constructor and reused for every show, so its views keep their state
     * between shows unless reset.
     */
    private AlertDialog offlineDialog;
    private TextView mTvError;

    private EntityArrayAdapter entitiesAdapter;
    private ArrayAdapter<Uzytkownik> usersAdapter;
    private Context mContext;
    private UsersDaoV2 mUsersDao = new UsersDaoV2();

    /**
     * onRequestedOfflineLogon is called only after the stored hash has verified the password and
     * the dialog has been dismissed; onSelectedOnlineLogin comes from the negative button.
     */
    public interface InterfaceDialogOfflineLogin {
        void onRequestedOfflineLogon(String user, String password, Podmiot podmiot);

        void onSelectedOnlineLogin();
    }

    private InterfaceDialogOfflineLogin interfaceDialogOfflineLogin;

    private SQLiteDatabase db;

    public DialogOfflineLogin(AppCompatActivity context, InterfaceDialogOfflineLogin _interfaceDialogOfflineLogin) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_offline_login, null, false);
        interfaceDialogOfflineLogin = _interfaceDialogOfflineLogin;

        mTvError = dialogView.findViewById(R.id.tvError);

        db = CommonDbHelper.getInstance(context).getReadableDatabase();

        entitiesSpinner = dialogView.findViewById(R.id.spEntity);
        entitiesAdapter = new EntityArrayAdapter(context, inflater, true);
        entitiesSpinner.setAdapter(entitiesAdapter);

        usersSpinner = dialogView.findViewById(R.id.spUser);
        usersAdapter = new ArrayAdapter(context,
                R.layout.login_spinner_item);

        // Picking another user hides an error left over from the previous attempt.
        usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                clearError();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etPassword = dialogView.findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                clearError();
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        usersSpinner.setAdapter(usersAdapter);

        // Selecting an entity replaces the user list with that entity's users.
        // showOfflineLoginDialog also calls onEntitySelected directly, so the list is filled even
        // if the spinner reports no change.
        entitiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Podmiot podmiot = (Podmiot) entitiesSpinner.getItemAtPosition(position);
                onEntitySelected(usersSpinner, podmiot, usersAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The positive button gets a null listener here and its real handler is set after show().
        // A builder listener would always dismiss the dialog, while a view click listener lets it
        // stay open after a wrong password.
        offlineDialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, null).setNegativeButton(R.string.online_mode, (dialogInterface, i) -> interfaceDialogOfflineLogin.onSelectedOnlineLogin()).create();

        // Only key-down is handled, so one Enter press clicks OK once; other keys return false and
        // pass through.
        offlineDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            // Enter key triggers the positive button
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                Button posButton = offlineDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (posButton != null) {
                    return posButton.performClick();
                }
            }
            return false;
        });
    }

    /**
     * Resets only the error and password; the spinner selections are kept.
     */
    private void clearUserInput() {
        clearError();
        etPassword.setText("");
    }

    /**
     * rememberedEntity must be non-null, since selectDefaultEntity calls isEmpty on it; ctx is
     * used only to resolve the enter-password text.
     */
    public Dialog showOfflineLoginDialog(final Context ctx, String rememberedEntity, List<Podmiot> podmiots) {
        clearUserInput();
        entitiesAdapter.clear();
        entitiesAdapter.addAll(podmiots);
        selectDefaultEntity(entitiesSpinner, entitiesAdapter, rememberedEntity);
        // setSelection has just run, so the selected entity is read here and its users are loaded
        // before the dialog appears.
        final Podmiot podmiot = (Podmiot) entitiesSpinner.getSelectedItem();
        onEntitySelected(usersSpinner, podmiot, usersAdapter);

        offlineDialog.show();

        // getButton returns the button only after show(). The handler is replaced on each show, so
        // it always reads the current spinners.
        offlineDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            Uzytkownik user = (Uzytkownik) usersSpinner.getSelectedItem();
            // With no user selected the click does nothing and shows no error.
            if (user != null) {
                Podmiot podmiot1 = (Podmiot) entitiesSpinner.getSelectedItem();
                String password = etPassword.getText().toString();
                // The entity database is opened only to reload the stored user record by name, and
                // is closed before the hash is checked on that record.
                DbHelper.openInstance(podmiot1.getDbName(), mContext);
                Uzytkownik userFromDB = mUsersDao.getUser(DbHelperSingleton.getInstance().getReadableDatabase(), user.mNazwa);
                DbHelperSingleton.closeInstance();
                // A missing record or a record without a stored hash cannot be checked, so it gets
                // its own error instead of invalid_password.
                if (userFromDB != null && userFromDB.mHasz != null) {
                    // An empty password is refused only when the entity requires one. For example,
                    // requiresPassword true with "" gives enter_password, while requiresPassword
                    // false with "" still goes to verifyPassword.
                    if (!podmiot1.requiresPassword() || !password.isEmpty()) {
                        if(mUsersDao.verifyPassword(userFromDB, password)){
                            // The dialog is dismissed before the callback runs, so the callback
                            // may open other UI.
                            offlineDialog.dismiss();
                            interfaceDialogOfflineLogin.onRequestedOfflineLogon(user.mNazwa, password, podmiot1);
                        } else {
                            setError(R.string.invalid_password);
                        }
                    } else {
                        setError(ctx.getString(R.string.enter_password));
                    }
                } else {
                    setError(R.string.unable_to_verify_password);
                }
            }
        });

        return offlineDialog;
    }

    /**
     * Clears the error and the list, then loads every user from the entity's database and
     * preselects podmiot.getDefaultUser(). The default user must be non-null, and the database is
     * closed only after the selection is made.
     */
    private void onEntitySelected(final Spinner spinnerUsers, final Podmiot podmiot, final ArrayAdapter<Uzytkownik> usersAdapter) {
        clearError();
        usersAdapter.clear();
        DbHelper.openInstance(podmiot.getDbName(), mContext);
        usersAdapter.addAll(mUsersDao.getUsers(DbHelperSingleton.getInstance().getReadableDatabase()));
        String user = podmiot.getDefaultUser();
        selectRememberedUser(spinnerUsers, usersAdapter, user);
        DbHelperSingleton.closeInstance();
    }

    public void setError(int error) {
        mTvError.setText(error);
        mTvError.setVisibility(View.VISIBLE);
    }

    private void clearError() {
        mTvError.setText("");
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // when an error appears.
        mTvError.setVisibility(View.INVISIBLE);
    }

    public void setError(String error) {
        mTvError.setText(error);
        mTvError.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return offlineDialog.isShowing();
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

    /**
     * Matches on toString() and falls back to position 0 when the name is empty or not found. For
     * example, with entities A and B, "B" selects 1 and "C" selects 0.
     */
    private void selectDefaultEntity(Spinner spinner, ArrayAdapter<Podmiot> adapter, String defaultPodmiot){
        if(!defaultPodmiot.isEmpty()){
            for (int i = 0; i < adapter.getCount(); i++) {
                if (defaultPodmiot.equals(adapter.getItem(i).toString())) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
        spinner.setSelection(0);
    }
}
