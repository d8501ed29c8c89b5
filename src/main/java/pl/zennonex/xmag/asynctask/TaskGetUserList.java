/*
 * Downloads the user list for one entity from the server behind a non-cancelable progress dialog.
 * The entity comes from the constructor, not from the String varargs given to execute, which
 * doInBackground ignores. On success the users go to the listener; on DaoException the message is
 * shown in an OK dialog and the listener is not called. On both paths the dialog is cancelled and
 * the foreground socket closed.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.dataobject.protobuffers.ControlProto;
import pl.zennonex.xmag.dbaccess.SerwerGtCommands;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.exception.DaoException;

public class TaskGetUserList extends AsyncTask<String, Void, ControlProto.Uzytkownik[]> {

    private Context mContext;
    MaterialDialog mProgressDialog;
    private DaoException mDaoException;
    private TaskGetUserListListener mListener;
    private String mEntity;

    public interface TaskGetUserListListener {
        void onUsersFound(ControlProto.Uzytkownik[] users);
    }

    public TaskGetUserList(String entity, Context parContext, TaskGetUserListListener userListListener) {
        mContext = parContext;
        mListener = userListListener;
        mEntity = entity;
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.downloading_user_list)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public ControlProto.Uzytkownik[] doInBackground(String... param) {
        // Starts as an empty array so the result is non-null even when getUsers throws, though
        // onPostExecute does not forward it then.
        ControlProto.Uzytkownik[] users = ControlProto.Uzytkownik.emptyArray();
        try {
            users = SerwerGtCommands.getUsers(mContext, SocketSingleton.getForegroundSocket(mContext),
                    mEntity);
        } catch (DaoException e) {
            mDaoException = e;
        }

        return users;
    }

    @Override
    public void onPostExecute(ControlProto.Uzytkownik[] users) {
        if (null == mDaoException) {
            mListener.onUsersFound(users);
        } else {
            DialogOk.show(mContext, mContext.getString(R.string.error), mDaoException.getMessage(), null);
            mDaoException = null;
        }
        mProgressDialog.cancel();
        // Closed on both paths, after the listener or the error dialog has run.
        SocketSingleton.closeForegroundSocket();
    }
}
