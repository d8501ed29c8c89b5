/*
 * Hosts the partner screens: a list fragment and a detail fragment share one PartnerMainPresenter,
 * which is built from the current server connection and the open entity database. The presenter
 * switches screens through enterPartner and enterPartnerList. It reports deletions, server-side
 * changes and saved edits through the view callbacks, which refresh the list under a blocking
 * progress dialog and show toasts. A search phrase passed as an intent extra seeds the presenter.
 */
package pl.zennonex.xmag.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.com.ixvovo.scanner.BarcodeScannerListener;
import pl.com.ixvovo.xmag_common.dataobject.StatusKontrahenta;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.Debounce;
import pl.com.ixvovo.xmag_common.presenter.PartnerContract;
import pl.com.ixvovo.xmag_common.presenter.PartnerMainPresenter;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.dialog.DialogYesNo;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartner;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartners;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dbaccess.DbHelper;

public class ActivityPartners
		extends BaseActivity
		implements BarcodeScannerListener, PartnerMainPresenter.PartnerMainView, PartnerContract.View
{
	/**
	 * Key for the intent extra read in onCreate; ActivityMenuMain stores the search dialog's
	 * phrase under it.
	 */
	public static final String EXTRA_SEARCH_PHRASE = "search_phrase";

	private FragmentPartner mFragmentPartner;
	private FragmentPartners mFragmentPartnerList;
	private PartnerMainPresenter mPartnerPresenter;
	private BaseServerApi mApi;

	@Override
	public void enterPartner()
	{
		// Opens the detail fragment, which uses the same presenter as the list.
		openFragment(mFragmentPartner, null);
	}

	@Override
	public void enterPartnerList()
	{
		// Closes any progress dialog before returning to the list fragment.
		cancelProgressDialog();
		goBackToFirstFragment();
	}

	@Override
	public void setPresenter(PartnerMainPresenter presenter)
	{
		mPartnerPresenter = presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragments);
		Intent intent = getIntent();
		String extraPhrase = intent.getStringExtra(EXTRA_SEARCH_PHRASE);
		// A missing extra becomes an empty phrase, so the presenter never receives null.
		final String searchPhrase = extraPhrase == null ? "" : extraPhrase;
		// The connection is read before setupFragments, which passes it to the presenter.
		mApi = SocketSingleton.getConnection();

		setupFragments(searchPhrase);
		// The fragments must exist before the first one is opened.
		openFirstFragment(mFragmentPartnerList, savedInstanceState, intent);
	}

	private void setupFragments(String searchPhrase)
	{
		mFragmentPartnerList = FragmentPartners.newInstance();

		// DbHelper.getInstance() must be non-null here; the main menu opens this screen only after
		// its readiness check finds an open database.
		mPartnerPresenter = new PartnerMainPresenter(this, mFragmentPartnerList, this, this,
				searchPhrase, mApi, DbHelper.getInstance().getWritableDatabase(), mAuthorization, getTaskExecutor());
		mFragmentPartnerList.setPresenter(mPartnerPresenter);

		mFragmentPartner = FragmentPartner.newInstance();
		mFragmentPartner.setPresenter(mPartnerPresenter);
	}

	@Override
	public void onPartnerDeleted()
	{
		cancelProgressDialog();
		showUpdatedPartnerList();
		showToast(R.string.partner_deleted);
	}

	@Override
	public void onPartnersModifiedByServer(List<StatusKontrahenta> changesList)
	{
		// Server changes trigger a refresh only while the list is on screen; the detail view is
		// left as it is.
		if(getCurrentFragment(this) instanceof FragmentPartners)
		{
			showUpdatedPartnerList();
		}
	}

	private void showUpdatedPartnerList()
	{
		// Any earlier progress dialog is closed before a new non-cancelable one is shown, so
		// mProgressDialog tracks at most one.
		cancelProgressDialog();
		mProgressDialog = new MaterialDialog.Builder(this)
				.title(R.string.reading_partners_from_db)
				.content(R.string.please_wait)
				.progress(true, 0)
				.cancelable(false)
				.show();
		mPartnerPresenter.refreshPartnerList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.action_delete)
		{
			// Repeated taps are dropped but still reported as handled.
			if(!Debounce.debounce()) return true;
			DialogYesNo dialog = new DialogYesNo(this, (dialog1, which) -> {
                if(which == DialogInterface.BUTTON_POSITIVE)
                {
                	// Progress appears only after confirmation; onPartnerDeleted later replaces it
                	// with the list-reading progress.
                	showProgressDialog(getString(R.string.partner_deletion), getString(R.string.please_wait));
                    mPartnerPresenter.deleteCurrentPartner();
                }
            });
			dialog.Show(getString(R.string.partner_deletion), getString(R.string.partner_deletion_confirmation), getString(R.string.yes), getString(R.string.no));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPartnerChangesApplied(Kontrahent partner, boolean isEdition)
	{
		enterPartnerList();
		// isEdition chooses between the "changes applied" message and the "partner created"
		// message.
		showToast( isEdition ? R.string.changes_applied : R.string.partner_created);
	}
}
