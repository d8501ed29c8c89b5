/*
 * Checks the server for a newer app version and, if there is one, downloads and stores its
 * installer, records the installer's file name in the common settings, and shows an update
 * notification. The common settings provider is created lazily from the application context and
 * shared by the enable check and the run. An IOException from either server call makes the task
 * return false. Every other outcome returns true, including an empty or invalid version string or
 * no newer version.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.XmagVersionManager;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class CheckAppVersion implements SynchronizationTask {
    public static final String TAG = "CheckAppVersion";

    private CommonSettingsProvider mCommonSettingsProvider;
    private XmagVersionManager mVersionManager;

    public CheckAppVersion(XmagVersionManager versionManager){
        this.mVersionManager = versionManager;
    }

    /**
     * Builds the provider from the application context on first use and returns that same instance
     * on every later call.
     */
    private CommonSettingsProvider getCommonSettings(final Context context){
        if (mCommonSettingsProvider == null)
            mCommonSettingsProvider = new CommonSettingsProvider(context.getApplicationContext());
        return mCommonSettingsProvider;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider settings, boolean showProgress, boolean force) throws DaoException {
        try {
            ControlProto.Version version = api.getVersions();
            // An empty or invalid version string skips the whole update path, and the task still
            // reports success.
            if (!version.getAvailableAppVersion().isEmpty() && mVersionManager.isValidVersionString(version.getAvailableAppVersion())) {
                // Called only to fill mCommonSettingsProvider, which the following lines use
                // directly.
                getCommonSettings(context);
                String installerVersionFileName = mCommonSettingsProvider.getInstallerFileName();
                String availableVersionFileName = mVersionManager.getFileNameFromVersion(version.getAvailableAppVersion());
                // Only a positive result continues. Zero or negative means there is no update to
                // handle.
                if (mVersionManager.compareAppVersionFromFileName(availableVersionFileName) > 0) {
                    // An empty stored name means no installer has been saved yet, so the download
                    // happens. Otherwise the two-argument comparison between the stored and
                    // available file names decides.
                    if (installerVersionFileName.isEmpty() || mVersionManager.compareAppVersionFromFileName(installerVersionFileName, availableVersionFileName) > 0) {
                        ControlProto.Installer installer = api.getInstaller();
                        // An installer with an empty version is ignored: nothing is saved and no
                        // notification is shown.
                        if (!installer.getVersion().isEmpty()) {
                            mVersionManager.saveInstaller(installer.getFile().toByteArray(), mVersionManager.getFileNameFromVersion(installer.getVersion()), mCommonSettingsProvider);
                            mCommonSettingsProvider.setInstallerFileName(mVersionManager.getFileNameFromVersion(installer.getVersion()), "");
                            mVersionManager.showUpdateAvailabilityNotification(context, availableVersionFileName);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here. A DaoException from the version manager or settings
            // propagates to the caller.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settings) {
        // Enabled by default when the "apk_update_auto_check" setting has never been stored.
        return getCommonSettings(context).getBoolean("apk_update_auto_check", true);
    }

    @Override
    public int getTaskId() {
        return 6;
    }
}
