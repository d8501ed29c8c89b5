/*
 * Contract for one synchronization step that the scheduler runs, enables per settings and
 * identifies by id.
 */
package pl.com.ixvovo.xmag_common.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public interface SynchronizationTask {

	/**
	 * The boolean result marks success, which chooses between the normal and the retry interval.
	 */
	boolean executeTask(Context context, BaseServerApi api, SQLiteDatabase db, DbSettingsProvider paramDao, boolean quickMode, boolean singleConnection) throws DaoException;
	boolean isTaskEnabled(Context context, DbSettingsProvider paramDao);
	int getTaskId();
}
