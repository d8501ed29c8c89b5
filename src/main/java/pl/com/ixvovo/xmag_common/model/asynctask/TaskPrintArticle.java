/*
 * Prints labels for one or more articles on a background thread. Each article becomes a
 * PrintoutValues object, which the label generator turns into a command that is encoded and sent
 * over the printer link. doInBackground connects and sends, and it retries once after an I/O
 * failure, but only if the link was already connected at the start. Errors are kept in fields and
 * turned into dialogs by onPostExecute, which relies on the progress dialog that onPreExecute
 * creates.
 */
package pl.com.ixvovo.xmag_common.model.asynctask;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.CechaTowaru;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.dataobject.db.TowarCecha;
import pl.com.ixvovo.xmag_common.view.dialog.DialogOk;
import pl.com.ixvovo.xmag_label_printer.LabelGenerator;
import pl.com.ixvovo.xmag_label_printer.LabelSettings;
import pl.com.ixvovo.xmag_label_printer.PrintoutValues;
import pl.com.ixvovo.xmag_label_printer.datalink.PrinterDataLink;

/**
 * Task to print article label
 */
public class TaskPrintArticle extends AsyncTask<Towar, String, Void> {
    private AppCompatActivity mContext;
    /**
     * Property definitions used to turn an article's property ids into names for the label.
     */
    private List<CechaTowaru> mCechy;
    MaterialDialog mProgressDialog;

    private LabelSettings mLabelSettings;
    private LabelGenerator mLabelGenerator;
    private PrinterDataLink mLink;

    private boolean mConnectionSuccess;
    private IOException mIoException;
    private IllegalArgumentException mArgException;
    private boolean mReplacePolishCharacters;

    public TaskPrintArticle(AppCompatActivity context, LabelSettings labelSettings, LabelGenerator labelGenerator,
                            PrinterDataLink link, List<CechaTowaru> cechy, boolean replacePolishCharacters) {
        mContext = context;
        mLabelSettings = labelSettings;
        mLabelGenerator = labelGenerator;
        mLink = link;
        mCechy = cechy;
        mReplacePolishCharacters = replacePolishCharacters;
    }

    /**
     * Creates object to be passed to generator.
     * @param towar     Article to print.
     * @return Printout values container.
     */
    public PrintoutValues getValues(Towar towar, List<CechaTowaru> cechy) {
        PrintoutValues values = new PrintoutValues();

        values.symbol = towar.mSymbol;
        values.name = towar.mNazwa;
        values.barcode = towar.mEan;
        // get prices
        values.price1 = towar.mCeny.mCena1;
        values.price2 = towar.mCeny.mCena2;
        values.price3 = towar.mCeny.mCena3;

        values.uom = towar.mJmPodst;
        values.extraField1 = towar.mPole1;
        values.extraField2 = towar.mPole2;
        values.extraField3 = towar.mPole3;
        values.extraField4 = towar.mPole4;
        // prepare properties
        values.properties = new ArrayList<>();
        // Names keep the order of the article's properties, and the first matching definition
        // wins. For example, an article with property ids 3 and 7, when only 3 is defined, gets
        // one name. Ids with no definition are skipped.
        for (TowarCecha towarCecha : towar.mCechy) {
            for (CechaTowaru cechaTowaru : cechy) {
                if (cechaTowaru.getId() == towarCecha.getIdCechy()) {
                    values.properties.add(cechaTowaru.getNazwa());
                    break;
                }
            }
        }
        if (mReplacePolishCharacters) {
            // Runs after all fields, including property names, are filled, so the replacement
            // covers them too.
            values.replacePolishCharacters();
        }

        return values;
    }

    @Override
    public Void doInBackground(Towar... toPrint) {
        // Captured before the first connect attempt; only this starting state decides whether an
        // I/O failure is retried.
        boolean connected = mLink.isConnected();
        // number of articles already sent, so a retry continues from the first unsent one
        int sent = 0;
        // make up to 2 attempts to print before giving up
        for (int i = 2; i > 0; i--) {
            // Reset on each attempt, so onPostExecute reports only the last attempt's error.
            mIoException = null;
            mArgException = null;
            try {
                // A false result without an exception ends the loop, and onPostExecute reports the
                // failed connection.
                mConnectionSuccess = mLink.connect();
                if (mConnectionSuccess) {
                    publishProgress(mContext.getString(R.string.printing_label));
                    for (int j = sent; j < toPrint.length; j++) {
                        mLink.sendCommand(mLabelGenerator.encode(mLabelGenerator.getCommand(getValues(toPrint[j], mCechy), mLabelSettings)));
                        // Incremented only after sendCommand returns, so a failed article is sent
                        // again on retry.
                        sent++;
                    }
                }
            } catch (IOException e) {
                mLink.disconnect();
                mIoException = e;
                if (connected) { // try again to print if printer was already connected
                    continue;
                }
            } catch (IllegalArgumentException e) {
                // Not retried, and the link is not disconnected on this path.
                mArgException = e;
            }
            break;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        mProgressDialog.setContent(progress[0]);
    }

    @Override
    public void onPreExecute() {
        mProgressDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.connecting_to_printer)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public void onPostExecute(Void nothing) {
        mProgressDialog.cancel();
        if (mIoException != null) {
            // The errno names are matched in the text of toString, which includes the exception
            // class and message.
            String msg = mIoException.toString();
            if (mIoException instanceof UnknownHostException) {
                msg = mContext.getString(R.string.err_unknown_host, mIoException.getMessage());
            } else if (msg.contains("EHOSTUNREACH")) { // No route to host
                msg = mContext.getString(R.string.err_printer_unreach);
            } else if (msg.contains("ENETUNREACH")) { // Network is unreachable
                msg = mContext.getString(R.string.err_net_unreach);
            } else if (msg.contains("ECONNREFUSED")) { // connection refused
                msg = mContext.getString(R.string.err_conn_refused);
            } else if (msg.contains("EACCES")) { // permission denied
                msg = mContext.getString(R.string.err_no_net_access_permission);
            } else {
                msg = mContext.getString(R.string.printer_communication_error);
            }
            DialogOk.show(mContext, mContext.getString(R.string.error), msg, null);
            mIoException = null;
        } else if (mArgException != null) {
            // This exact message text triggers the localized MAC address format hint; any other
            // message is shown as it is.
            if (mArgException.getMessage().contains(" is not a valid Bluetooth address")) {
                DialogOk.show(mContext, R.string.error, R.string.incorrect_mac_address_format, null);
            } else {
                DialogOk.show(mContext, mContext.getString(R.string.error), mArgException.getMessage(), null);
            }
            mArgException = null;
        } else if (!mConnectionSuccess) {
            // Reached only when no exception was kept but connect returned false.
            DialogOk.show(mContext, R.string.error, R.string.printer_connection_failed, null);
        }
    }
}
