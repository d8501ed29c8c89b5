/*
 * Holds the partner (Kontrahent) being edited and saves it through a background TaskCreatePartner,
 * then reports the outcome to the view. Callers set the partner with setPartner before calling
 * saveCurrentPartner, because the task is built with whatever getPartner returns at that moment.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.util.Pair;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.asynctask.TaskCreatePartner;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.interfejsy.PartnerContract;

public class PartnerPresenter implements PartnerContract.Presenter {

    private PartnerContract.View mView;
    protected Context mContext;
    private Kontrahent mCurrentPartner;

    public PartnerPresenter(PartnerContract.View view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void setPartner(Kontrahent kontrahent) {
        mCurrentPartner = kontrahent;
    }

    @Override
    public Kontrahent getPartner() {
        return mCurrentPartner;
    }

    @Override
    public void saveCurrentPartner() {
        TaskCreatePartner task = new TaskCreatePartner(mContext, getPartner()) {

            @Override
            public void onPostExecute(Pair<Kontrahent, String> result) {
                if (result.second != null) {
                    mView.showMessage(mContext.getString(R.string.error), result.second, null);
                } else {
                    mView.onPartnerChangesApplied(result.first);
                }
            }
        };
        task.execute();
    }

    @Override
    public void start() {

    }
}
