/*
 * Holds one partner being created or edited and saves it in a background task, refusing a second
 * save while one is running. setPartner decides whether the save counts as an edit and resets the
 * saving flag. saveCurrentPartner shows a progress dialog and runs the create task on the injected
 * executor. Its callback then either marks an invalid field or reports the saved partner to the
 * view.
 */
package pl.com.ixvovo.xmag_common.presenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.PartnerType;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.asynctask.TaskCreatePartner;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;

public class PartnerPresenter implements PartnerContract.Presenter {
    protected Context mContext;
    protected final Executor mExecutor;
    private Kontrahent mCurrentPartner;
    private PartnerContract.View mView;
    private boolean mIsEditing;
    private boolean mIsSaving;
    private BaseServerApi mApi;
    private PartnerType[] mPartnerTypes;
    private SQLiteDatabase mDb;

    public PartnerPresenter(PartnerContract.View view, Context context, BaseServerApi api, SQLiteDatabase db, Executor executor) {
        mExecutor = executor;
        mView = view;
        mContext = context;
        mApi = api;
        mDb = db;
        // Three partner types with codes 0, 1 and 2 and localized labels, built once per
        // presenter.
        mPartnerTypes = new PartnerType[]{
                new PartnerType(0, mContext.getString(R.string.partner_type_universal)),
                new PartnerType(1, mContext.getString(R.string.partner_type_vendor)),
                new PartnerType(2, mContext.getString(R.string.partner_type_customer)),
        };
    }

    @Override
    public void start() {
    }

    @Override
    public Executor getTaskExecutor() {
        return mExecutor;
    }

    @Override
    public void setPartner(Kontrahent kontrahent) {
        mCurrentPartner = kontrahent;
        // A nonzero mIdSgt marks an existing partner, so the save counts as an edit; 0 means a new
        // partner.
        mIsEditing = kontrahent.mIdSgt != 0;
        mIsSaving = false;
    }

    @Override
    public Kontrahent getPartner() {
        return mCurrentPartner;
    }

    @Override
    public synchronized void saveCurrentPartner() {
        // While a save is running, further calls do nothing. The flag is cleared in onPostExecute
        // or by setPartner.
        if (!mIsSaving) {
            mIsSaving = true;
            mView.showProgressDialog(mContext.getString(R.string.partner_saving), mContext.getString(R.string.please_wait));
            new TaskCreatePartner(mContext, getPartner(), mApi, mDb) {
                @Override
                public void onPostExecute(Pair<Kontrahent, Pair<String, String>> pair) {
                    mIsSaving = false;
                    mView.cancelProgressDialog();
                    // When the inner pair is set, its second value is passed as the field and its
                    // first as the error text. Otherwise the returned partner is reported together
                    // with the editing flag.
                    if (pair.second != null) {
                        mView.setErrorOnField(pair.second.second, pair.second.first);
                    } else {
                        mView.onPartnerChangesApplied(pair.first, mIsEditing);
                    }
                }
            }.executeOnExecutor(getTaskExecutor());
        }
    }

    @Override
    public PartnerType[] getPartnerTypes() {
        return mPartnerTypes;
    }
}
