/*
 * Runs the same sending, deletion and status updates as its parent, but with no listener, no
 * progress dialog and no callback, because both UI hooks are empty. The caller finds the results
 * in the documents' mStatusWyslania fields and in the stored exception fields, or gets them
 * through the task's result.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.dao.Authorizations;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.IDocumentConverter;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskSendDocuments2 extends TaskSendDocuments {

	protected SQLException mSqlException;

	public TaskSendDocuments2(List<AbsDocument> documentsToSend, Context context,
							  IDocumentConverter converter, boolean keepDocs, boolean indiviualAssembly,
							  DbSettingsProvider dbDaoMan, BaseServerApi api, SQLiteDatabase db, Authorizations auth) {

		super(documentsToSend, context, null, converter, keepDocs, indiviualAssembly, dbDaoMan, api, db, auth);
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(ArrayList<AbsDocument> documents) {
	}
}
