/*
 * Drives an article search screen. A received barcode is shown and then looked up by FindEanTask
 * in the stock the view has selected, and the callback stores the found article as the current
 * one. The constructor builds the stock list with a pseudo-stock for all stocks at index 0, loads
 * article parameters and a feature DAO, and registers itself with the view. start clears the
 * current article, and printArticle opens a label-settings dialog before starting a print task.
 */
package pl.zennonex.xmag.presenter;

import android.content.Context;

import java.util.ArrayList;

import pl.zennonex.xmag.BarcodeInfo;
import pl.zennonex.xmag.R;
import pl.zennonex.xmag.SocketSingleton;
import pl.zennonex.xmag.asynctask.FindEanTask;
import pl.zennonex.xmag.asynctask.TaskPrintArticle;
import pl.zennonex.xmag.dao.sqlite.CechyDao;
import pl.zennonex.xmag.dao.sqlite.MagazynDao;
import pl.zennonex.xmag.dao.sqlite.TowaryParametryDao;
import pl.zennonex.xmag.dataobject.database.Magazyn;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dataobject.protobuffers.SchematyProto;
import pl.zennonex.xmag.dataobject.protobuffers.TowaryProto;
import pl.zennonex.xmag.dialog.DialogLabelSettings;
import pl.zennonex.xmag.interfejsy.WyszukiwarkaContract;

public abstract class WyszukiwarkaPresenter implements WyszukiwarkaContract.Presenter {

    private Context mContext;
    private WyszukiwarkaContract.View mView;
    private BarcodeInfo mBarcode;
    private CechyDao mCechyDao;
    private Towar mCurrentArticle;
    private ArrayList<Magazyn> mStocks;
    private SchematyProto.TowaryParametry mTowaryParametry;

    public WyszukiwarkaPresenter(WyszukiwarkaContract.View view, Context context) {
        mContext = context;
        mView = view;
        MagazynDao md = new MagazynDao(mContext);
        TowaryParametryDao tpd = new TowaryParametryDao(mContext);
        mStocks = new ArrayList<>(md.FindAll());
        // pseudo-stock with id 0 standing for all stocks
        mStocks.add(0, new Magazyn(0, mContext.getString(R.string.all_stocks), mContext.getString(R.string.all_stocks)));
        mTowaryParametry = tpd.getParameters();
        mCechyDao = new CechyDao(mContext);
        view.setPresenter(this);
    }

    @Override
    public String getCommaSeparatedProperties(Towar towar) {
        if (towar.mCechy.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (TowaryProto.Towary.Towar.TowarCecha cecha : towar.mCechy) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                TowaryProto.Towary.Towar.Cecha c = mCechyDao.findById(cecha.idCechy);
                if (c != null) {
                    builder.append(c.nazwa);
                }
            }
            return builder.toString();
        } else {
            return "";
        }
    }


    @Override
    public void start() {
        mCurrentArticle = null;
    }

    @Override
    public Towar getArticle() {
        return mCurrentArticle;
    }

    @Override
    public ArrayList<Magazyn> getAvailableStocks() {
        return mStocks;
    }

    @Override
    public Magazyn getStockById(int stockId) {
        for(Magazyn m : mStocks) {
            if(m.mId == stockId)
                return m;
        }
        return null;
    }

    @Override
    public SchematyProto.TowaryParametry getTowaryParametry() {
        return mTowaryParametry;
    }

    @Override
    public int getDefaultStock() {
        return SocketSingleton.getCurrentUser(mContext).mMagazynSgt;
    }

    @Override
    public void onReceiveBarcode(BarcodeInfo barcode) {
        mView.displayBarcode(barcode);
        findArticle(barcode, mView.getSelectedStock());
    }

    @Override
    public void printArticle(Towar towar) {
        DialogLabelSettings dls = new DialogLabelSettings();
        // Printing starts only from the dialog callback, using the label type, copy count, EAN and
        // data chosen there for the given article.
        dls.show(mContext, (type, copies, ean, data) -> {
            new TaskPrintArticle(mContext, copies, type, ean, data).execute(towar);
        });
    }

    @Override
    public void findArticle(BarcodeInfo barcode, int idMagazynu) {
        // The callback passes the result to the view and stores it as the current article without
        // checking the found flag, so it replaces any earlier article with whatever the task
        // returned.
        FindEanTask task = new FindEanTask(barcode, true, idMagazynu, mContext, (towar, foundBarcode, found) -> {
            mView.displayArticle(towar, foundBarcode);
            mCurrentArticle = towar;
        });
        task.execute();
    }

    @Override
    public void setBarcode(BarcodeInfo barcode) {
        mBarcode = barcode;
    }

    @Override
    public BarcodeInfo getBarcode() {
        return mBarcode;
    }

}
