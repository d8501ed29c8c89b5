/*
 * Extends the single-partner presenter with a partner list, switches the main view between the
 * list and partner screens, and deletes the current partner. The initial list is taken from
 * DataHolder at construction, while refreshPartnerList reads a fresh cursor from KontrahentDao in
 * the background. Deletion first looks for a document that uses the partner and deletes only when
 * none is found, reporting one of three outcomes to the main view.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import pl.zennonex.xmag.DataHolder;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dao.sqlite.DokumentDao;
import pl.zennonex.xmag.dao.sqlite.KontrahentDao;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dataobject.database.Kontrahent;
import pl.zennonex.xmag.dbaccess.DbHelper;
import pl.zennonex.xmag.interfejsy.BaseView;
import pl.zennonex.xmag.interfejsy.PartnerContract;
import pl.zennonex.xmag.interfejsy.PartnerListContract;

public class PartnerMainPresenter extends PartnerPresenter implements PartnerListContract.Presenter
{
    private PartnerMainView mMainView;
    private PartnerListContract.View mPartnerListView;
    private ArrayList<Kontrahent> mPartners;

    /**
     * Callbacks the presenter uses to move the main screen between list and partner screens and to
     * report a finished deletion.
     */
    public interface PartnerMainView extends BaseView<PartnerMainPresenter>
    {
        void enterPartnerList();
        void enterPartner();
        void onPartnerDeleted();
    }
    
    public PartnerMainPresenter(PartnerMainView mainView, PartnerListContract.View listView, 
        PartnerContract.View view, Context context)
    {
        super(view, context);
        mMainView = mainView;
        // Pops the list stored in DataHolder; this is what getPartners returns, and
        // refreshPartnerList does not replace it.
        mPartners = DataHolder.popPartners();
        
        mMainView.setPresenter(this);
        mPartnerListView = listView;
    }

    @Override
    public void enterPartner(Kontrahent partner)
    {
        // The partner is set on the inherited presenter before the view switches to the partner
        // screen.
        setPartner(partner);
        mMainView.enterPartner();
    }

    @Override
    public ArrayList<Kontrahent> getPartners()
    {
        return mPartners;
    }
    
    public void refreshPartnerList()
    {
        new AsyncTask<Void, Void, Cursor>()
        {
            @Override
            public Cursor doInBackground(Void...params)
            {
                return new KontrahentDao(mContext).getCursor();
            }
            
            @Override
            public void onPostExecute(Cursor partners)
            {
                // The main view switches to the list before the list view receives the new cursor.
                mMainView.enterPartnerList();
                mPartnerListView.refreshData(partners);
            }
        }.execute();    
    }
    
    public void deleteCurrentPartner()
    {
        new AsyncTask<Void, Void, Void>()
        {
            Dokument mDocument;
            // Stays false when a document blocks the deletion, because no delete is tried then.
            boolean mDeletedSuccessfuly;
            
            @Override
            public Void doInBackground(Void...params)
            {
                SQLiteDatabase db = DbHelper.getInstance(mContext).getWritableDatabase();
                
                DokumentDao dokDao = new DokumentDao(mContext);
                KontrahentDao partnerDao = new KontrahentDao(mContext);
                Kontrahent partner = getPartner();
                // A partner that findByPartner finds in a document is kept, and that document's
                // name goes into the message.
                mDocument = dokDao.findByPartner(partner.mIdSgt, db);
                if (mDocument == null)
                {
                    // The DAO's boolean result decides between the deleted callback and the
                    // failure message.
                    mDeletedSuccessfuly = partnerDao.delete(partner.mIdSgt, db);
                }
                
                return null;
            }
            
            @Override
            public void onPostExecute(Void data)
            {
                if (mDocument == null)
                {
                    if (mDeletedSuccessfuly)
                    {
                        mMainView.onPartnerDeleted();
                    }
                    else
                    {
                        mMainView.showMessage(mContext.getString(R.string.partner_deletion), 
                            mContext.getString(R.string.unable_to_delete_partner), 
                            null);
                    }
                }
                else
                {
                    mMainView.showMessage(mContext.getString(R.string.partner_deletion), 
                        mContext.getString(R.string.partner_already_exists_in_doc, mDocument.mNazwa), 
                        null);
                }
                
            }
        }.execute();    
    }
    
    @Override
    public void start()
    {
        
    }
    
}
