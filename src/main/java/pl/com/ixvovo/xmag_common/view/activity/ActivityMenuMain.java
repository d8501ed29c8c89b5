/*
 * Runs the main menu and the login flow. On creation it requests any missing permissions, then
 * either fetches the entity list at once or shows the server-connection dialog, which leads to the
 * online or offline login dialog. Online logon goes through the application's ServerSession.
 * Offline logon opens the chosen Podmiot's local database and registers a connection in
 * SocketSingleton with status OFFLINE_MODE. onOnlineStateChanged is where both paths end: it
 * closes dialogs, sets the status text and saves login data. Menu buttons open other screens only
 * after a debounce check and once the presenter reports the opened database ready.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.EntityDbHelper;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettings;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.MainMenuContract;
import pl.com.ixvovo.xmag_common.presenter.MainMenuPresenter;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.ServerSession;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.service.AbsSynchronizationWorker;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOfflineLogin;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOnlineLogin;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSearchPartner;
import pl.com.ixvovo.xmag_common.view.dialog.DialogServerConnection;

public class ActivityMenuMain extends BaseActivity implements DbSettings, CommonSettings, MainMenuContract.View
{
    /**
     * Shows the presenter's title for the current login, or today's date when SocketSingleton has
     * no connection.
     */
    private TextView mTvCurrentEntityUserDate;
    /**
     * Both login dialogs are built once at the end of onCreate and reused; mOnLoginNeeded writes
     * its error into both.
     */
    private DialogOnlineLogin mDialogOnlineLogin;
    private DialogOfflineLogin mDialogOfflineLogin;
    /**
     * Set when exit is requested while CONNECTED, so the later state change re-runs onBackPressed;
     * cleared in onStart and when that re-run happens.
     */
    private boolean mExitButtonPressed;
    /**
     * Built in onCreate, but setPresenter can replace it.
     */
    private MainMenuContract.Presenter mPresenter;

    @Override protected void onCreate(Bundle savedInstanceState){
        XmagApp.sAppWasKilled = false;
        super.onCreate(savedInstanceState);
        // Listener for the server-connection dialog, assigned before onAppStart and
        // showInitialDialog so any dialog shown later uses it.
        mDialogServerConnectionListener = new DialogServerConnection.IDialogServerConnection(){
            @Override
            public void onDataConfirmed(AlertDialog dlg, String ip, String port){
                // Address and port are saved first, so showServerConnectionDialog and
                // showOnlineLoginDialog read them back later; non-numeric port text makes
                // Integer.parseInt throw NumberFormatException.
                if(Utilities.isAndroidNetworkingEnabled(ActivityMenuMain.this)){
                    mCommonSettingsProvider.setString("pref_api_ip", ip);
                    mCommonSettingsProvider.setPrefApiPort(Integer.parseInt(port));

                    // Unlike showInitialDialog, passes false and the open connection dialog to the
                    // presenter.
                    mPresenter.getEntityList(mCommonSettingsProvider, getSingleUseApi(), false, mDialogServerConnection);
                }else{
                    Toast.makeText(ActivityMenuMain.this, R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
                }
            }

            // Returns false when no locally synchronized entity exists, in which case no offline
            // dialog is shown.
            @Override public boolean onOfflineModeSelected(){
                return showOfflineLoginDialog();
            }
        };
        // savedInstanceState is null only on a fresh creation, so the worker is stopped once and
        // not again after the activity is recreated.
        if(savedInstanceState == null){ // if first start
            onAppStart();
        }

        setContentView(R.layout.activity_menu_main);
        mTvCurrentEntityUserDate = findViewById(R.id.TV_StatusInfo);
        mPresenter = new MainMenuPresenter(this, mAppVersion, this, getTaskExecutor());
        ((TextView)findViewById(R.id.TV_XmagVersion)).setText(("v" + mAppVersion.getVersionName()));
        setupToolbar();
        findViewById(R.id.IV_ExitApp).setOnClickListener(v -> onBackPressed());

        // With nothing to request, the first dialog shows at once; otherwise it waits for
        // onRequestPermissionsResult, whose check uses the same request code 6.
        final String[] permissionsToAdd = mPresenter.getPermissionsToAdd();
        if(permissionsToAdd.length == 0){
            showInitialDialog(null);
        }else{
            ActivityCompat.requestPermissions(this, permissionsToAdd, 6);
        }
        // If a dialog is showing, the error goes onto both login dialogs; otherwise the flow
        // restarts with the initial dialog carrying the message.
        mOnLoginNeeded = errMsg -> {
            if(isShowingDialog()){
                mDialogOnlineLogin.setError(errMsg);
                mDialogOfflineLogin.setError(errMsg);
            }else{
                showInitialDialog(errMsg);
            }
        };
        mDialogOnlineLogin = createDialogOnlineLogin();
        mDialogOfflineLogin = createDialogOfflineLogin();
    }

    /**
     * Offline logon opens the entity's database, saves its host and port, registers a
     * BaseServerApi built from the entered credentials as the shared connection, then reports
     * OFFLINE_MODE so the usual post-login steps run.
     */
    private DialogOfflineLogin createDialogOfflineLogin(){
        return new DialogOfflineLogin(this, new DialogOfflineLogin.InterfaceDialogOfflineLogin(){
            @Override public void onSelectedOnlineLogin(){
                ActivityMenuMain.this.showServerConnectionDialog(null);
            }

            @Override public void onRequestedOfflineLogon(String login, String pwd, Podmiot podmiot){
                showToast(R.string.login_success);

                ((ServerSession)getApplication()).openDbInstance(podmiot);
                // An entity with an empty host or a port of 0 or less leaves the saved server
                // address unchanged.
                if(!podmiot.getHost().isEmpty() && podmiot.getPort() > 0){
                    mCommonSettingsProvider.setString("pref_api_ip", podmiot.getHost());
                    mCommonSettingsProvider.setPrefApiPort(podmiot.getPort());
                }

                // Registered here so onOnlineStateChanged can read the login through
                // SocketSingleton.getConnection().getLogin().
                SocketSingleton.setConnection(BaseServerApi.getInstance(ActivityMenuMain.this,
                        SocketSingleton.generateLogin(ActivityMenuMain.this, "", mAppVersion, login, pwd, podmiot.getName(), podmiot.getErpType(), mCommonSettingsProvider),
                        mServerApiListener));
                onOnlineStateChanged(ConnectionStatus.OFFLINE_MODE);
            }
        });
    }

    /**
     * Online logon needs Android networking. When isDefault is set, the entity is saved in
     * settings as the default, and it is written with this login as default user to the common
     * database. Only then is login requested through ServerSession, with this activity as the
     * callback target.
     */
    private DialogOnlineLogin createDialogOnlineLogin(){
        return new DialogOnlineLogin(this, getTaskExecutor(), new DialogOnlineLogin.InterfaceDialogOnlineLogin(){
            @Override public void showServerConnectionDialog(String msg){
                ActivityMenuMain.this.showServerConnectionDialog(msg);
            }

            @Override public void onRequestedOnlineLogon(String login, String pwd, Podmiot podmiot, boolean isDefault){
                if(Utilities.isAndroidNetworkingEnabled(ActivityMenuMain.this)){
                    if(isDefault){
                        mCommonSettingsProvider.setDefaultEntity(podmiot.toString());
                        podmiot.setDefaultUser(login);
                        EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(ActivityMenuMain.this).getWritableDatabase());
                        entitiesDao.insertOrUpdate(podmiot);
                    }
                    ((ServerSession)getApplication()).requestLogin(ActivityMenuMain.this, 4, mPresenter.generateLogin(login, pwd, podmiot, mCommonSettingsProvider), ActivityMenuMain.this);
                }else{
                    Toast.makeText(ActivityMenuMain.this, R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
                }
            }

            @Override public void closeConnection(){
                SocketSingleton.closeSocket();
            }
        });
    }

    /**
     * Runs only on a fresh creation and stops the synchronization worker.
     */
    private void onAppStart(){

        SyncManager.getInstance(this).stopWorker(this);
    }

    /**
     * With the skip preference true and networking on, the entity list is fetched without a dialog
     * and errMsg is dropped; otherwise errMsg is shown in the connection dialog.
     */
    private void showInitialDialog(String errMsg){
        if(mCommonSettingsProvider.getBoolean("pref_skip_server_connectin_dialog", false) && Utilities.isAndroidNetworkingEnabled(this)){
            mPresenter.getEntityList(mCommonSettingsProvider, getSingleUseApi(), true, null);
        }else{
            showServerConnectionDialog(errMsg);
        }
    }

    /**
     * CONNECTED first logs out and finishes later through onOnlineStateChanged. DISCONNECTED or
     * OFFLINE_MODE ends offline mode, closes the database and finishes at once. Any other status
     * does nothing.
     */
    @Override public void onBackPressed(){
        ConnectionStatus connectionStatus = SocketSingleton.getConnectionStatus();
        if(connectionStatus == ConnectionStatus.CONNECTED){
            logoutFromOnlineModeAndExitApp();
        }else if(connectionStatus == ConnectionStatus.DISCONNECTED || connectionStatus == ConnectionStatus.OFFLINE_MODE){
            mPresenter.logoutFromOfflineMode();
            DbHelperSingleton.closeInstance();
            finish();
        }
    }

    private void logoutFromOnlineModeAndExitApp(){
        // Set before the logout request, so the state change it causes is recognised as part of
        // exiting.
        mExitButtonPressed = true;
        ((ServerSession)getApplication()).requestLogout(this, 1);
    }

    /**
     * Shows the offline dialog only when at least one synchronized entity exists. Otherwise the
     * message goes into the connection dialog if that is showing, else to the activity, and false
     * is returned.
     */
    private boolean showOfflineLoginDialog(){
        List<Podmiot> podmiotList = mPresenter.getLocalSynchronizedEntities();
        if(!podmiotList.isEmpty()){
            setCurrentDialog(mDialogOfflineLogin.showOfflineLoginDialog(this, mCommonSettingsProvider.getString("pref_default_entity", ""), podmiotList));
            return true;
        }else{
            if(mDialogServerConnection.isShowing()){
                mDialogServerConnection.showMessage(R.string.no_entities_to_work_in_offline_mode);
            }else{
                showMessage(R.string.no_entities_to_work_in_offline_mode);
            }
            return false;
        }
    }

    /**
     * Replaces any current dialog with the connection dialog, filled in from the saved IP and
     * port.
     */
    @Override public void showServerConnectionDialog(String msg){
        cancelCurrentDialog();
        setCurrentDialog(mDialogServerConnection.show(mCommonSettingsProvider.getString("pref_api_ip", ""), String.valueOf(mCommonSettingsProvider.getPrefApiPort()), mCommonSettingsProvider, true, mDialogServerConnectionListener, msg));
    }

    /**
     * Returns a new API on each call, built with an initial login from current settings; unlike
     * the offline path, it is not registered in SocketSingleton here.
     */
    private BaseServerApi getSingleUseApi(){
        return BaseServerApi.getInstance(this,
                SocketSingleton.generateInitialLogin(this, "", mAppVersion, mCommonSettingsProvider),
                mServerApiListener);
    }

    @Override public void showOnlineLoginDialog(List<Podmiot> data){
        cancelCurrentDialog();
        setCurrentDialog(mDialogOnlineLogin.show(getSingleUseApi(), data, mCommonSettingsProvider.getString("pref_api_ip", ""), mCommonSettingsProvider.getPrefApiPort(), mCommonSettingsProvider.getString("pref_default_entity", "")));
    }

    /**
     * On CONNECTED or OFFLINE_MODE, records the interaction time for the sync worker, closes the
     * dialog, sets the title and saves login data. Other statuses matter only while an exit is
     * pending.
     */
    @Override public void onOnlineStateChanged(ConnectionStatus connectionStatus){
        super.onOnlineStateChanged(connectionStatus);

        if(connectionStatus == ConnectionStatus.CONNECTED || connectionStatus == ConnectionStatus.OFFLINE_MODE){
            AbsSynchronizationWorker.sLastUserInteractionTimestamp = System.currentTimeMillis();
            cancelCurrentDialog();
            ControlProto.Login login = SocketSingleton.getConnection().getLogin();
            mTvCurrentEntityUserDate.setText(mPresenter.getTitle(login));
            // Relies on DbHelperSingleton already holding an instance; on the offline path
            // openDbInstance runs before this.
            mPresenter.saveLoginData(login, DbHelperSingleton.getInstance().getWritableDatabase());
        }else{
            if(mExitButtonPressed){
                // Cleared before re-running onBackPressed, which finishes if the status is now
                // DISCONNECTED, or sets the flag again if it is still CONNECTED.
                mExitButtonPressed = false;
                onBackPressed();
            }
        }
    }

    /**
     * Returns without action when debounce rejects the tap or no ready database exists.
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    private void tryToEnterActivity(Class<?> cls){
        if(!Debounce.debounce() || !isReadyToWork()){
            return;
        }

        Intent intent = new Intent(this, cls).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openActivityMenuMagazyn(View view){
        tryToEnterActivity(ActivityMenuMagazyn.class);
    }

    /**
     * Settings skip the readiness check, so they open even before login.
     */
    public void openActivitySettings(View view){
        Intent intent = new Intent(this, ActivitySettings.class)
            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void openActivityFaktura(View view){
        tryToEnterActivity(ActivityMenuSprzedaz.class);
    }

    public void openActivityCenowka(View view){
        tryToEnterActivity(ActivityCenowka.class);
    }

    /**
     * Opens a search dialog first; the chosen phrase is passed on to ActivityPartners.
     */
    public void openActivityPartners(View view){
        if(!Debounce.debounce() || !isReadyToWork()){
            return;
        }
        showPartnerSearchDialog();
    }

    /**
     * A null database helper means no entity is open yet, so login is prompted and false returned.
     */
    private boolean isReadyToWork(){
        EntityDbHelper dbHelper = DbHelperSingleton.getInstance();
        if(dbHelper != null){
            return mPresenter.isReadyToWork(dbHelper);
        }else{
            promptLoginNeeded(null);
            return false;
        }
    }

    @Override public void onStart(){
        // Each time the activity starts, any pending exit from before is dropped.
        mExitButtonPressed = false;
        super.onStart();
    }

    @Override public void onResume(){
        super.onResume();
        String dateStr = ConversionUtils.getStringFromDatePl(Utilities.getCurrentDate());
        // Refreshed on every resume, so a login made elsewhere shows its title on return.
        if(SocketSingleton.hasConnection()){
            mTvCurrentEntityUserDate.setText(mPresenter.getTitle(SocketSingleton.getConnection().getLogin()));
        }else{
            mTvCurrentEntityUserDate.setText(dateStr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // The initial dialog opens only for request code 6, granted permissions and no existing
        // connection, so a live session is not sent back to login.
        if(requestCode == 6 && isPermissionGranted(grantResults) && !SocketSingleton.hasConnection()){
            showInitialDialog(null);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPartnerSearchDialog(){
        // The search phrase travels as EXTRA_SEARCH_PHRASE and seeds the partner presenter there.
        setCurrentDialog(new DialogSearchPartner().show(this, phrase -> {
            Intent intent = new Intent(this, ActivityPartners.class);
            intent.putExtra(ActivityPartners.EXTRA_SEARCH_PHRASE, phrase);
            startActivity(intent);
        }));
    }

    @Override
    public void setPresenter(MainMenuContract.Presenter presenter){
        // Replaces the presenter built in onCreate; later calls use this one.
        mPresenter = presenter;
    }
}
