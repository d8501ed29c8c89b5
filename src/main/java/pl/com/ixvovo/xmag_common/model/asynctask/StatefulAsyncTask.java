/*
 * Adds a volatile running flag to AsyncTask. The flag is cleared in onPreExecute and onPostExecute
 * and set when doInBackground starts, so subclass overrides must call super to keep it current.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.os.AsyncTask;

public class StatefulAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private volatile boolean isRunning;

    protected boolean isRunning()
    {
        return isRunning;
    }

    @Override
    protected void onPreExecute(){
        isRunning = false;
    }

    @Override
    protected Result doInBackground(Params... params) {
        isRunning = true;
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        isRunning = false;
    }
}
