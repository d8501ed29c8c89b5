/*
 * Runs the app's main menu and the login flow in front of it. On creation it requests any missing
 * permissions. Then, if no socket connection exists, it either fetches the entity list at once or
 * shows a server-address dialog, which leads to an online login dialog or to an offline login over
 * locally stored entities. A successful login ends in onOnlineStateChanged, which closes the
 * current dialog and shows entity and user info. Menu buttons open other screens only after a
 * debounce check and a check that an entity database is open. Exiting while online logs out first
 * and uses mExitButtonPressed to resume the exit when the state change arrives.
 */
package pl.zennonex.xmag.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.List;

import pl.com.ixvovo.xmag_common.dao.EntitiesDao;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.CommonSettings;
import pl.com.ixvovo.xmag_common.model.DbSettings;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.MainMenuContract;
import pl.com.ixvovo.xmag_common.presenter.MainMenuPresenter;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.util.ConversionUtils;
import pl.com.ixvovo.xmag_common.util.Utilities;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOfflineLogin;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOnlineLogin;
import pl.com.ixvovo.xmag_common.view.dialog.DialogSearchPartner;
import pl.com.ixvovo.xmag_common.view.dialog.DialogServerConnection;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.prefs.ActivitySettings;

public class ActivityMenuMain
		extends BaseActivity
		implements DbSettings, CommonSettings, MainMenuContract.View
{
	/**
	 * Status line: it shows the login title while connected and today's date otherwise.
	 */
	private TextView mTvCurrentEntityUserDate;
	/**
	 * Set when the exit button starts an online logout; onOnlineStateChanged reads it to finish
	 * exiting, and onStart clears it.
	 */
	private boolean mExitButtonPressed;

	/**
	 * Created in onCreate; setPresenter can replace it later.
	 */
	private MainMenuContract.Presenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers this activity for online-state changes, so onOnlineStateChanged runs after
		// login and logout.
		mMessageReceiver.setOnlineStateChangedListener(this);

		// A null bundle means a fresh start rather than a recreation, so the sync worker is
		// stopped only on a real start.
		if(savedInstanceState == null)
		{
			onAppStart();
		}

		setContentView(R.layout.activity_menu_main);

		mTvCurrentEntityUserDate = (TextView)findViewById(R.id.TV_StatusInfo);
		// The presenter must exist before getPermissionsToAdd and before any login dialog, since
		// both go through it.
		mPresenter = new MainMenuPresenter(this, mAppVersion, this, getTaskExecutor());

        // wersja aplikacji
        TextView txt = (TextView)findViewById(R.id.TV_XmagVersion);
        txt.setText("v" + mAppVersion.getVersionName());
		setupToolbar();

		View img = findViewById(R.id.IV_ExitApp);
		img.setOnClickListener(v -> onBackPressed());

		// If no permission is missing, the login dialog shows at once; otherwise it waits for
		// onRequestPermissionsResult with request code 6.
		String[] permissionsToAdd = mPresenter.getPermissionsToAdd();
		if(permissionsToAdd.length == 0)
		{
			showInitialDialog();
		}
		else
		{
			ActivityCompat.requestPermissions(this, permissionsToAdd, 6);
		}

		// jak dostaniemy z BaseActivity informacje ze nie mamy zalogowany
		// to wlaczymy dialog
		mOnLoginNeeded = () -> {
			// Skipped while another dialog is showing, so repeated login-needed signals do not
			// stack dialogs.
			if(!isShowingDialog())
			{
				showInitialDialog();
			}
		};
	}

	private void onAppStart()
	{
		// Stops any running sync worker through SyncManager at a fresh start.
		SyncManager.getInstance(this, 20).stopWorker(this);
	}

	private void showInitialDialog()
	{
		// When a connection already exists, nothing is shown.
		if(!SocketSingleton.hasConnection())
		{
			// With the skip preference on and Android networking available, the entity list is
			// requested at once without asking for the server address; every other case falls back
			// to the address dialog.
			if(mCommonSettingsProvider.getBoolean("pref_skip_server_connectin_dialog", false) && Utilities.isAndroidNetworkingEnabled(this))
			{
				mPresenter.getEntityList(mCommonSettingsProvider, getSingleUseApi());
			}
			else
			{
				showServerConnectionDialog();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// When online, the exit waits for the logout response. When offline, it ends the offline
		// session, closes the entity database and finishes immediately.
		if(SerwerGtConnection.isNetworkingEnabled())
		{
			logoutFromOnlineModeAndExitApp();
		}
		else
		{
			mPresenter.logoutFromOfflineMode();
			DbHelper.closeInstance();
			finish();
		}
	}

	private void logoutFromOnlineModeAndExitApp()
	{
		// The flag must be set before the logout request, so the resulting state change re-enters
		// onBackPressed to finish exiting.
		mExitButtonPressed = true;
		SerwerGtConnection.requestLogout(this, 1);
	}

	private boolean showOfflineLoginDialog()
	{
		List<Podmiot> localEntities = mPresenter.getLocalEntities();
		// Offline login works only for entities already stored locally. With none, a message is
		// shown and false is returned to the server connection dialog.
		if(!localEntities.isEmpty())
		{
			setCurrentDialog(new DialogOfflineLogin().showOfflineLoginDialog(this, new DialogOfflineLogin.InterfaceDialogOfflineLogin()
			{
				@Override
				public void onSelectedOnlineLogin()
				{
					ActivityMenuMain.this.showServerConnectionDialog();
				}

				@Override
				public void onRequestedOfflineLogon(String login, String password, Podmiot podmiot)
				{
					showToast(R.string.login_success);
					// The entity database is opened first, because isReadyToWork later relies on
					// DbHelper.getInstance() being non-null.
					DbHelper.openInstance(podmiot.getName(), podmiot.getInternalName(), ActivityMenuMain.this);
					BaseServerApi offlineApi = BaseServerApi.getInstance(
							ActivityMenuMain.this,
							SocketSingleton.generateLogin(ActivityMenuMain.this, "", mAppVersion, login, password, podmiot.getName(), podmiot.getErpType()),
							mServerApiListener
					);
					// The connection must be set before onOnlineStateChanged(2), which reads the
					// login back from SocketSingleton.getConnection().
					SocketSingleton.setConnection(offlineApi);
					onOnlineStateChanged(2);
				}
			}, mCommonSettingsProvider.getString("pref_default_entity", ""), localEntities));

			return true;
		}

		showMessage(R.string.no_entities_to_work_in_offline_mode);
		return false;
	}

	private void showServerConnectionDialog()
	{
		setCurrentDialog(new DialogServerConnection(this, new DialogServerConnection.IDialogServerConnection()
		{
			@Override
			public void onDataConfirmed(AlertDialog dialog, String ip, String port)
			{
				if(Utilities.isAndroidNetworkingEnabled(ActivityMenuMain.this))
				{
					// The address and port are saved before the entity list is requested.
					// Integer.parseInt requires the port text to be a decimal integer.
					mCommonSettingsProvider.setString("pref_api_ip", ip);
					mCommonSettingsProvider.setPrefApiPort(Integer.parseInt(port));
					mPresenter.getEntityList(mCommonSettingsProvider, getSingleUseApi());
				}
				else
				{
					Toast.makeText(ActivityMenuMain.this, R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public boolean onOfflineModeSelected()
			{
				return showOfflineLoginDialog();
			}
		}).show(mCommonSettingsProvider.getString("pref_api_ip", ""),
				String.valueOf(mCommonSettingsProvider.getPrefApiPort())));
	}

	private BaseServerApi getSingleUseApi()
	{
		// Builds an API from a login generated from the app version alone, with no user
		// credentials. It is used for listing entities and for the online login dialog.
		return BaseServerApi.getInstance(
				ActivityMenuMain.this,
				SocketSingleton.generateLogin(ActivityMenuMain.this, "", mAppVersion),
				mServerApiListener
		);
	}

    @Override
    public void showOnlineLoginDialog(List<Podmiot> entityList)
    {
	    // Closes the address dialog first, so the login dialog becomes the only current dialog.
	    cancelCurrentDialog();
	    setCurrentDialog(new DialogOnlineLogin(this, getSingleUseApi(), getTaskExecutor())
			    .show(entityList, new DialogOnlineLogin.InterfaceDialogOnlineLogin()
			    {
				    @Override
				    public void showServerConnectionDialog()
				    {
					    ActivityMenuMain.this.showServerConnectionDialog();
				    }

				    @Override
				    public void onRequestedOnlineLogon(String login, String password, Podmiot podmiot, boolean saveDefaultEntity)
				    {
					    // jak chcemy zapamietac domyslny podmiot to trzeba to tutaj zrobic
					    if(Utilities.isAndroidNetworkingEnabled(ActivityMenuMain.this))
					    {
						    // The default entity and user are saved to settings and the entities
						    // database before the login request is sent.
						    if(saveDefaultEntity)
						    {
							    mCommonSettingsProvider.setDefaultEntity(podmiot.toString());
							    podmiot.setDefaultUser(login);
							    EntitiesDao entitiesDao = new EntitiesDao(CommonDbHelper.getInstance(ActivityMenuMain.this));
							    entitiesDao.update(podmiot);
						    }
						    SerwerGtConnection.requestLogin(ActivityMenuMain.this, 4, mPresenter.generateLogin(login, password, podmiot), ActivityMenuMain.this);
					    }
					    else
					    {
						    Toast.makeText(ActivityMenuMain.this, R.string.err_net_unreach, Toast.LENGTH_SHORT).show();
					    }
				    }

				    @Override
				    public void closeConnection()
				    {
					    SocketSingleton.closeSocket();
				    }
			    }, mCommonSettingsProvider.getString("pref_api_ip", ""), mCommonSettingsProvider.getPrefApiPort(),
					    mCommonSettingsProvider.getString("pref_default_entity", "")));
    }

    @Override
	public void onOnlineStateChanged(int state)
	{
		super.onOnlineStateChanged(state);

		// States 1 and 2 count as logged in, and offline login raises 2 itself. Any other state
		// arriving during an exit calls onBackPressed again to continue exiting.
		if(state == 1 || state == 2)
		{
			cancelCurrentDialog();
			final ControlProto.Login loginInfo = SocketSingleton.getConnection().getLogin();
			mTvCurrentEntityUserDate.setText(mPresenter.getTitle(loginInfo));
			mPresenter.saveLoginData(loginInfo);
		}
		else if(mExitButtonPressed)
		{
			// Cleared before re-entering onBackPressed, which sets it again if networking is still
			// enabled.
			mExitButtonPressed = false;
			onBackPressed();
		}
	}

	private void tryToEnterActivity(Class<?> klasa)
	{
		// Debounce drops rapid repeat taps, and isReadyToWork prompts for login when no entity
		// database is open.
		if(Debounce.debounce() && isReadyToWork())
		{
			// REORDER_TO_FRONT brings an existing instance of the target screen to the front
			// instead of stacking a new one.
			startActivity(
				new Intent(this, klasa)
					.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION)
			);
		}
	}

	public void openActivityMenuMagazyn(View v)
	{
		tryToEnterActivity(ActivityMenuMagazyn.class);
	}

	public void openActivitySettings(View v)
	{
		// Settings skip the debounce and readiness checks, so they can be opened before any login.
		startActivity(
			new Intent(this, ActivitySettings.class)
				.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION)
		);
	}

	public void openActivityFaktura(View v)
	{
		tryToEnterActivity(ActivityMenuSprzedaz.class);
	}

	public void openActivityCenowka(View v)
	{
		tryToEnterActivity(ActivityCenowka.class);
	}

	public void openActivityPartners(View v)
	{
		// Uses the same checks as tryToEnterActivity but opens a search dialog instead of an
		// activity.
		if(Debounce.debounce() && isReadyToWork())
		{
			showPartnerSearchDialog();
		}
	}

	private boolean isReadyToWork()
	{
		// A null DbHelper instance means no login has opened an entity database yet.
		DbHelper db = DbHelper.getInstance();
		if(db != null)
		{
			return mPresenter.isReadyToWork(db.getEntityName(), db.getReadableDatabase());
		}
		promptLoginNeeded();
		return false;
	}

	@Override
	public void onStart()
	{
		// Reset before super.onStart, so a pending exit from an earlier visit does not close the
		// menu on the next state change.
		mExitButtonPressed = false;
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Today's date as text, shown only when there is no connection.
		String today = ConversionUtils.getStringFromDatePl(Utilities.getCurrentDate());
		// jak mamy polaczenie to wyswietlamy informacje o logowaniu a jak nie to tylko date
		if(SocketSingleton.hasConnection())
		{
			mTvCurrentEntityUserDate.setText(mPresenter.getTitle(SocketSingleton.getConnection().getLogin()));
		}
		else
		{
			mTvCurrentEntityUserDate.setText(today);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 6:
				boolean permissionsGranted = true;
				// Any denied permission counts as a refusal; an empty grantResults array leaves
				// the flag true.
				for(int result : grantResults)
				{
					if(result == PackageManager.PERMISSION_DENIED)
					{
						permissionsGranted = false;
						break;
					}
				}

				if(permissionsGranted)
				{
					showInitialDialog();
				}
				else
				{
					// A refusal exits through the normal back path, which includes logout when
					// online.
					onBackPressed();
				}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showPartnerSearchDialog()
	{
		// The entered phrase is passed to ActivityPartners as an extra, where null becomes an
		// empty search.
		setCurrentDialog(new DialogSearchPartner().show(this, searchPhrase -> {
			Intent intent = new Intent(this, ActivityPartners.class);
			intent.putExtra(ActivityPartners.EXTRA_SEARCH_PHRASE, searchPhrase);
			startActivity(intent);
		}));
	}

	@Override
	public void setPresenter(MainMenuContract.Presenter presenter)
	{
		mPresenter = presenter;
	}
}
