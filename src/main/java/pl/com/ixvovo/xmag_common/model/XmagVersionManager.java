/*
 * Contract for app updates: comparing versions taken from installer file names, checking version
 * strings, mapping a version to a file name, saving installer bytes, prompting installation and
 * notifying about updates.
 */
package pl.com.ixvovo.xmag_common.model;

import android.content.Context;

import java.io.IOException;

public interface XmagVersionManager {
    int compareAppVersionFromFileName(String fileName);

    int compareAppVersionFromFileName(String oldFileName, String newFileName);

    boolean isValidVersionString(String appVersion);

    String getFileNameFromVersion(String appVersion);

    void saveInstaller(byte [] appInstallerBytes, String fileName, CommonSettingsProvider settingProvider) throws IOException;

    void promptInstaller(Context context, String fileName, final String appVersion);

    void showUpdateAvailabilityNotification(Context context, String appNewVersion);
}
