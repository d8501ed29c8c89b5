/*
 * Downloads the users of one entity from the server on a worker thread behind a non-cancelable
 * progress dialog. The entity name is fixed in the constructor, so any arguments passed to execute
 * are ignored. On the UI thread, the list goes to onUsersFound, or the DaoException message goes
 * to showError. In both cases the dialog is cancelled and closeConnection is called last.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DaoException;
import pl.com.ixvovo.xmag_common.protobuf.ControlProto;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class TaskGetUserList extends AsyncTask<String, Void, List<ControlProto.Uzytkownik>> {

    private AppCompatActivity mContext;
    private TaskGetUserListListener mListener;
    private String mEntity;
    private BaseServerApi mApi;
    private DaoException mDaoException;

    MaterialDialog mProgressDialog;


    public interface TaskGetUserListListener {
        void onUsersFound(List<ControlProto.Uzytkownik> list);
        void showError(String message);
        void closeConnection();
    }

    public TaskGetUserList(String entity, AppCompatActivity activity, TaskGetUserListListener listener, BaseServerApi api) {
        mContext = activity;
        mListener = listener;
        mEntity = entity;
        mApi = api;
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
    public List<ControlProto.Uzytkownik> doInBackground(String... strings) {
        try {
            return mApi.getUsers(mEntity);
        } catch (DaoException e) {
            mDaoException = e;
            // On failure, the empty user list from the protobuf default instance is returned.
            // onPostExecute ignores it and reports the stored exception instead.
            return ControlProto.Uzytkownicy.getDefaultInstance().getUzytkownicyList();
        }
    }

    @Override
    public void onPostExecute(List<ControlProto.Uzytkownik> list) {
        //process callback
        if (mDaoException == null)
            mListener.onUsersFound(list);
        else {
            mListener.showError(mDaoException.getMessage());
            // Reset after the error is reported, so the field holds no stale exception.
            mDaoException = null;
        }

        mProgressDialog.cancel();
        mListener.closeConnection();
    }


}
