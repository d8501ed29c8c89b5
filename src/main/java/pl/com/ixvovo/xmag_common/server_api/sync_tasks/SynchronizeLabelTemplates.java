/*
 * Fetches label templates from the server and hands them to a LabelTemplateRepository built on the
 * context; the database, settings and both flags are not used.
 */
package pl.com.ixvovo.xmag_common.server_api.sync_tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import pl.com.ixvovo.xmag_common.dao.LabelTemplateRepository;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.service.SynchronizationTask;

public class SynchronizeLabelTemplates implements SynchronizationTask {
    @Override
    public int getTaskId() {
        return 10;
    }

    @Override
    public boolean isTaskEnabled(Context context, DbSettingsProvider settingsProvider) {
        return true;
    }

    @Override
    public boolean executeTask(Context context, BaseServerApi server, SQLiteDatabase db, DbSettingsProvider settingsProvider,
                               boolean updateSinceTimestamp, boolean ignoreErrors) throws DaoException {
        try {
            new LabelTemplateRepository(context).save(server.getLabelTemplates());
        } catch (IOException e) {
            // An IOException while saving is rethrown as a DaoException built from the context and
            // the string WyslijWzorceEtykiet, so callers deal with DaoException only.
            throw DaoException.inputOutputError(e, context, "WyslijWzorceEtykiet");
        }
        // True whenever no exception was thrown; the connection state is never checked.
        return true;
    }
}
