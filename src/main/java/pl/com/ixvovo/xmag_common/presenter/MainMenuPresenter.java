/*
 * Drives the main menu. It checks runtime permissions, refuses to start work without a live
 * connection and synchronized local dictionaries, and fetches the server's entity list in a
 * background task on the injected executor. A successful fetch records the current host and port
 * in semicolon-separated history lists kept in settings before it opens the online login dialog.
 * Connection state lives in SocketSingleton and is shared with the rest of the app;
 * logoutFromOfflineMode and the task's closeConnection callback both act on it.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dao.GrupyDao;
import pl.com.ixvovo.xmag_common.dao.JednostkiMiaryDao;
import pl.com.ixvovo.xmag_common.dao.MagazynDao;
import pl.com.ixvovo.xmag_common.dao.ParametersDao;
import pl.com.ixvovo.xmag_common.dao.StawkiVatDao;
import pl.com.ixvovo.xmag_common.dao.UsersDaoV2;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.SimpleMessageDisplay;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskGetEntityList;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.util.AppVersion;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;

/**
 * Main Menu presenter
 */
public class MainMenuPresenter implements MainMenuContract.Presenter {

    private AppCompatActivity mContext;
    private UsersDaoV2 mUsersDao = new UsersDaoV2();
    private MagazynDao mMagazynDao;
    private StawkiVatDao mStawkiDao;
    private GrupyDao mGrupyDao;
    private JednostkiMiaryDao mJmDao;
    private final EntitiesDao mEntitiesDao;
    private final ParametersDao mParamDao;
    private final MainMenuContract.View mView;
    private AppVersion mAppVersion;
    /**
     * Executor for every background task this presenter starts; getTaskExecutor returns it.
     */
    private Executor mExecutor;

    /**
     * Basic constructor of MainMenuPresenter.
     *
     * @param context    Activity context
     * @param appVersion obtained app version
     * @param mainView    main view for this presenter
     */
    public MainMenuPresenter(AppCompatActivity context, AppVersion appVersion, MainMenuContract.View mainView, Executor executor) {
        mExecutor = executor;
        mContext = context;
        mAppVersion = appVersion;
        mMagazynDao = new MagazynDao();
        mStawkiDao = new StawkiVatDao();
        mGrupyDao = new GrupyDao();
        mJmDao = new JednostkiMiaryDao();
        // Only the entities DAO is bound to a database up front, using the shared helper's
        // writable database; the other DAOs receive a database on each call.
        mEntitiesDao = new EntitiesDao(CommonDbHelper.getInstance(mContext).getWritableDatabase());
        mParamDao = new ParametersDao();
        mView = mainView;
    }

    @Override
    public void start() {
        // Nothing to do here
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public ControlProto.Login generateLogin(String userName, String password, Podmiot entity, CommonSettingsProvider settingsProvider) {
        // The second argument is passed as an empty string. Entity name and ERP type are read from
        // the chosen entity, so entity must not be null.
        return SocketSingleton.generateLogin(mContext, "", mAppVersion, userName, password, entity.getName(), entity.getErpType(), settingsProvider);
    }


    @Override
    public String[] getPermissionsToAdd() {
        List<String> permissionList = new ArrayList<>();
        // READ_PHONE_STATE is requested only on API 28 exactly, not on earlier or later releases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && !hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Storage permissions are requested only below API 33; from 33 up, neither one is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // VIBRATE is added in every case, so the returned array is never empty. For example, on
        // API 30 with no storage grants the result is READ_EXTERNAL_STORAGE,
        // WRITE_EXTERNAL_STORAGE, VIBRATE.
        permissionList.add(Manifest.permission.VIBRATE);
        return permissionList.toArray(new String[0]);
    }

    /**
     * Check single permission
     *
     * @param permission permission to check
     * @return true if the permission is granted
     */
    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void logoutFromOfflineMode() {
        // Clearing the connection makes hasConnection false, so the next isReadyToWork call
        // prompts for login.
        if (SocketSingleton.hasConnection()) {
            SocketSingleton.setConnection(null);
        }
    }

    @Override
    public boolean isReadyToWork(SQLiteOpenHelper dbHelper) {
        // Checks run in a fixed order and stop at the first failure, each showing one message. The
        // order is: no connection, an unsynchronized entity, then empty warehouses, VAT rates,
        // article groups (skipped when the ERP type is 3) and units. Only when every check passes
        // is true returned.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The entity is read before the connection check, but it is only dereferenced once a
        // connection exists.
        Podmiot entity = mParamDao.getEntityData(dbHelper);
        if (!SocketSingleton.hasConnection()) {
            mView.promptLoginNeeded(null);
        } else if (!entity.isDataSynchronized()) {
            mView.showMessage(R.string.information, R.string.info_empty_database, null);
        } else if (mMagazynDao.findAll(db).isEmpty()) {
            // A fixed Polish hint naming the missing dictionary is appended to the localized error
            // text.
            mView.showMessage(mContext.getString(R.string.error), mContext.getString(R.string.error_no_minimal_data_required_to_operate) + " Zdefiniuj magazyny.", null);
        } else if (mStawkiDao.getStawki(db).isEmpty()) {
            mView.showMessage(mContext.getString(R.string.error), mContext.getString(R.string.error_no_minimal_data_required_to_operate) + " Zdefiniuj stawki VAT.", null);
        } else if (entity.getErpType() != 3 && mGrupyDao.findAll(db).isEmpty()) {
            mView.showMessage(mContext.getString(R.string.error), mContext.getString(R.string.error_no_minimal_data_required_to_operate) + " Zdefiniuj grupy towarów.", null);
        } else if (mJmDao.findAll(db).isEmpty()) {
            mView.showMessage(mContext.getString(R.string.error), mContext.getString(R.string.error_no_minimal_data_required_to_operate) + " Zdefiniuj jednostki miar.", null);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void getEntityList(CommonSettingsProvider commonSettingsProvider,
                              BaseServerApi api,
                              boolean serverConnectionDialogSkipped,
                              SimpleMessageDisplay messageDisplay) {
        // The task runs on the executor it is given. The listener below is the only way its
        // results reach the view or the message display.
        new TaskGetEntityList(mEntitiesDao, mContext, new TaskGetEntityList.TaskGetEntityListListener() {

            @Override
            public void onEntitiesFound(List<Podmiot> podmiotList, DaoException potentialDaoError) {
                // A null list skips this block. A non-empty list first adds the current host and
                // port to the history, then opens the login dialog. An empty list shows a notice
                // through messageDisplay when one is supplied, otherwise through the view.
                if (podmiotList != null) {
                    if (!podmiotList.isEmpty()) {
                        updateHostAndPortList(commonSettingsProvider);
                        mView.showOnlineLoginDialog(podmiotList);
                    } else if (messageDisplay != null) {
                        messageDisplay.showMessage(R.string.no_entity_from_server);
                    } else {
                        mView.showMessage(R.string.no_entity_from_server);
                    }
                }
                // The error is handled separately from the list, so both a list result and an
                // error message can appear. When the error is shown through the view, dismissing
                // it reopens the server connection dialog only if the caller had skipped that
                // dialog.
                if (potentialDaoError != null) {
                    if (messageDisplay != null) {
                        messageDisplay.showMessage(potentialDaoError.getMessage());
                    } else {
                        mView.showMessage(mContext.getString(R.string.error), potentialDaoError.getMessage(),
                                (dialog, which) -> {
                                    if (serverConnectionDialogSkipped) {
                                        mView.showServerConnectionDialog(null);
                                    }
                                });
                    }
                }
            }

            @Override
            public void closeConnection() {
                // Lets the task close the shared socket held by SocketSingleton.
                SocketSingleton.closeSocket();
            }
        }, commonSettingsProvider, api, mAppVersion, getTaskExecutor()).executeOnExecutor(getTaskExecutor());
    }

    /**
     * Host and port are tracked independently. For example, host_list "a;b" with pref_api_ip "c"
     * becomes "a;b;c", while a repeated "b" leaves it unchanged; a new host with a known port
     * updates only host_list.
     */
    private void updateHostAndPortList(CommonSettingsProvider settingsProvider) {
        List<String> hostList = unpack(settingsProvider.getString("host_list", ""), ";");
        List<String> portList = unpack(settingsProvider.getString("port_list", ""), ";");
        // Semicolons are stripped so that a stored value cannot split into two entries when the
        // list is read back.
        String host = settingsProvider.getString("pref_api_ip", "").replace(";", "");
        String port = settingsProvider.getString("pref_api_port", "").replace(";", "");
        if (!hostList.contains(host)) {
            hostList.add(host);
            settingsProvider.setString("host_list", join(hostList, ";"));
        }
        if (!portList.contains(port)) {
            portList.add(port);
            settingsProvider.setString("port_list", join(portList, ";"));
        }
    }

    /**
     * Joins the items with the separator and removes any separator found inside an item; a null
     * item becomes "null". A null or empty collection yields an empty string. For example, ["x;y",
     * "z"] with ";" gives "xy;z".
     */
    private String join(Iterable<String> collection, String separator) {
        if (collection != null) {
            Iterator<String> iterator = collection.iterator();
            if (iterator.hasNext()) {
                StringBuilder stringBuilder = new StringBuilder(String.valueOf(iterator.next()).replace(separator, ""));
                while (iterator.hasNext()) {
                    stringBuilder.append(separator);
                    String next = iterator.next();
                    stringBuilder.append(String.valueOf(next).replace(separator, ""));
                }
                return stringBuilder.toString();
            }
        }
        return "";
    }

    private ArrayList<String> unpack(String stringToUnpack, String separator) {
        // Null or empty input yields an empty mutable list, instead of the one-empty-string list
        // that split would return.
        if (stringToUnpack == null || "".contentEquals(stringToUnpack)) {
            return new ArrayList<>();
        }
        // split treats the separator as a regular expression and drops trailing empty entries. The
        // result is copied into an ArrayList so callers can add to it.
        return new ArrayList<>(Arrays.asList(stringToUnpack.split(separator)));
    }

    @Override
    public List<Podmiot> getLocalSynchronizedEntities() {
        // Keeps only the locally stored entities whose data is marked synchronized, in their
        // original order.
        List<Podmiot> entityList = mEntitiesDao.getLocal(mContext);
        List<Podmiot> podmiotList = new ArrayList<>();
        for (Podmiot entity : entityList) {
            if (entity.isDataSynchronized()) {
                podmiotList.add(entity);
            }
        }
        return podmiotList;
    }

    @Override
    public String getTitle(ControlProto.Login login) {
        // Produces "user | entity | date", using today's date formatted by getStringFromDatePl.
        return login.getUzytkownik() + " | " +
                login.getPodmiot() + " | " +
                ConversionUtils.getStringFromDatePl(Utilities.getCurrentDate());
    }

    @Override
    public void saveLoginData(ControlProto.Login login, SQLiteDatabase db) {
        // Stores only the password from the login message, keyed by user name, in the given
        // database.
        mUsersDao.setPassword(db, login.getUzytkownik(), login.getUzytkownikHaslo());
    }
}
