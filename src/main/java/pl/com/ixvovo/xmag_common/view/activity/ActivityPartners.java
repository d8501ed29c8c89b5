/*
 * Hosts a partner list fragment and a single-partner fragment that share one PartnerMainPresenter.
 * The presenter switches between them through enterPartner and enterPartnerList, and reports
 * deletions, server-side changes, saves and field errors back here. The search phrase from the
 * intent and the shared SocketSingleton connection are handed to the presenter at creation.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.PartnerContract;
import pl.com.ixvovo.xmag_common.presenter.PartnerMainPresenter;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartner;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartners;

public class ActivityPartners extends BaseActivity implements BarcodeScannerListener, PartnerMainPresenter.PartnerMainView, PartnerContract.View
{
    public static final String EXTRA_SEARCH_PHRASE = "search_phrase";
    private BaseServerApi mApi;
    private FragmentPartners mFragmentPartnerList;
    private FragmentPartner mFragmentPartner;
    private PartnerMainPresenter mPartnerPresenter;

    /**
     * Opens the single-partner fragment with no extra arguments.
     */
    @Override public void enterPartner(){
        openFragment(mFragmentPartner, null);
    }

    /**
     * Cancels any progress dialog, then returns to the list fragment.
     */
    @Override public void enterPartnerList(){
        cancelProgressDialog();
        goBackToFirstFragment();
    }

    @Override public void setPresenter(PartnerMainPresenter presenter){
        mPartnerPresenter = presenter;
    }

    /**
     * Stops early if the base onCreate already began finishing, skipping layout and fragment
     * setup.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(isFinishing()){
            return;
        }
        setContentView(R.layout.activity_with_fragments);
        Intent intent = getIntent();

        String searchPhrase = intent.getStringExtra(EXTRA_SEARCH_PHRASE);
        // A missing extra becomes an empty phrase, so the presenter never receives null.
        if(searchPhrase == null){
            searchPhrase = "";
        }
        // Read before setupFragments, because the presenter constructor takes it.
        mApi = SocketSingleton.getConnection();
        setupFragments(searchPhrase);
        openFirstFragment(mFragmentPartnerList, savedInstanceState, intent);
    }

    private void setupFragments(String searchPhrase){
        mFragmentPartnerList = FragmentPartners.newInstance();
        // Needs DbHelperSingleton to already hold an instance; one presenter serves both
        // fragments.
        mPartnerPresenter = new PartnerMainPresenter(this, mFragmentPartnerList, this, this, searchPhrase, mApi, DbHelperSingleton.getInstance().getWritableDatabase(), mAuthorization, getTaskExecutor());
        mFragmentPartnerList.setPresenter(mPartnerPresenter);

        mFragmentPartner = FragmentPartner.newInstance();
        mFragmentPartner.setPresenter(mPartnerPresenter);

    }

    @Override public void onPartnerDeleted(){
        cancelProgressDialog();
        showUpdatedPartnerList();
        showToast(R.string.partner_deleted);
    }

    /**
     * The list is reloaded only while the list fragment is current; changes arriving while a
     * single partner is open are not applied here.
     */
    @Override public void onPartnersModifiedByServer(List<StatusKontrahenta> kontrahenci){
        if(getCurrentFragment(this) instanceof FragmentPartners){
            showUpdatedPartnerList();
        }
    }

    /**
     * Replaces any earlier progress dialog with a non-cancelable one, then asks the presenter to
     * reload.
     */
    private void showUpdatedPartnerList(){
        cancelProgressDialog();
        mProgressDialog = new MaterialDialog.Builder(this)
                .title(R.string.reading_partners_from_db)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
        mPartnerPresenter.refreshPartnerList();
    }

    /**
     * Delete is debounced, and a rejected tap still returns true so the item stays consumed. Only
     * the positive button starts deletion; its progress dialog is replaced when onPartnerDeleted
     * reloads the list.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == R.id.action_delete){
            if(!Debounce.debounce()){
                return true;
            }
            new DialogYesNo(this, (dialog, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE){
                    showProgressDialog(getString(R.string.partner_deletion), getString(R.string.please_wait));
                    mPartnerPresenter.deleteCurrentPartner();
                }
            }).Show(getString(R.string.partner_deletion), getString(R.string.partner_deletion_confirmation), getString(R.string.yes), getString(R.string.no));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to the list; the toast tells an update apart from a new partner.
     */
    @Override public void onPartnerChangesApplied(Kontrahent kontrahent, boolean isUpdate){
        enterPartnerList();
        showToast(isUpdate ? R.string.changes_applied : R.string.partner_created);
    }

    /**
     * Field errors are dropped unless the single-partner fragment is current.
     */
    @Override public void setErrorOnField(String field, String error){
        if(getCurrentFragment(this) instanceof FragmentPartner){
            mFragmentPartner.setFieldError(field, error);
        }
    }
}
