/*
 * Prints labels for the given articles on the printer supplied by LabelPrinterFactory, over one
 * data link, while a progress dialog is shown. doInBackground records its outcome in fields (the
 * connection flag, an IOException or an IllegalArgumentException), and onPostExecute turns
 * whichever is set into one error dialog. A dropped connection is retried once, but only when the
 * link was already connected before the task started.
 */
package pl.zennonex.xmag.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Towar;
import pl.zennonex.xmag.dialog.DialogOk;
import pl.zennonex.xmag.printer.LabelPrinter;
import pl.zennonex.xmag.printer.LabelPrinterFactory;
import pl.zennonex.xmag.printer.datalink.PrinterDataLink;

/**
 * Drukowanie etykiet artykułów.
 */
public class TaskPrintArticle extends AsyncTask<Towar, String, Void> {
    private Context mContext;

    MaterialDialog mProgressDialog;

    private IOException mIoException;
    private IllegalArgumentException mArgException;

    private int mQuantity;
    private int mLabelTemplate;
    private int mMarginX;
    private int mMarginY;

    private boolean mConnectionSuccess;

    public TaskPrintArticle(Context context, int labelQuantity, int printerTemplate,
                            int marginx, int marginy) {
        this.mContext = context;
        this.mQuantity = labelQuantity;
        this.mLabelTemplate = printerTemplate;
        this.mMarginX = marginx;
        this.mMarginY = marginy;
    }

    @Override
    public Void doInBackground(Towar... articles) {
        boolean isPrinting = true;
        // The post-decrement in the loop condition allows at most two passes.
        int maxRetries = 2;

        LabelPrinter printerInstance = LabelPrinterFactory.getLabelPrinterInstance(mContext);
        PrinterDataLink dataLink = LabelPrinterFactory.getPrinterDataLinkInstance(mContext);
        boolean wasAlreadyConnected = dataLink.isConnected();
        // number of articles already printed, so a retry continues from the first unprinted one
        int printed = 0;
        while (maxRetries-- > 0 && isPrinting) {
            // These are cleared on each pass, so an error from a failed pass is not reported after
            // a successful retry.
            mIoException = null;
            mArgException = null;
            // With no printer the loop ends while mConnectionSuccess is still false, so
            // onPostExecute reports a connection failure.
            if (printerInstance == null) {
                break;
            }

            try {
                mConnectionSuccess = dataLink.connect();
                if (mConnectionSuccess) {
                    publishProgress(mContext.getString(R.string.printing_label));

                    // All articles go over one connection. A retry starts at the first article not
                    // printed before the IOException.
                    for (int i = printed; i < articles.length; i++) {
                        printerInstance.print(dataLink, articles[i].mNazwa, articles[i].mEan,
                                articles[i].mCeny.mCena1, articles[i].mJmPodst,
                                mQuantity,
                                false, mLabelTemplate, mMarginX, mMarginY);
                        printed++;
                    }
                }
            } catch (IOException ex) {
                dataLink.disconnect();
                mIoException = ex;

                // Trace with five articles on a link connected beforehand: an IOException after
                // three sends disconnects, then the second pass reconnects and prints articles 3
                // and 4. If the second pass also fails, the loop condition stops the loop and the
                // error is kept.
                if (wasAlreadyConnected) {
                    isPrinting = true;
                    continue;
                }
            } catch (IllegalArgumentException ex) {
                mArgException = ex;
            }
            // Reached after a full pass, a failed connect, an IOException on a link that was not
            // connected before, or a bad argument. Each of these ends the loop.
            isPrinting = false;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        mProgressDialog.setContent(messages[0]);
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
    public void onPostExecute(Void result) {
        mProgressDialog.cancel();

        if (mIoException != null) {
            String errorMessage;
            // Errors are matched by errno names in the exception text, checked in this order, and
            // anything else gets a generic message.
            if (mIoException.toString().contains("EHOSTUNREACH")) {
                errorMessage = mContext.getString(R.string.err_printer_unreach);
            } else if (mIoException.toString().contains("ENETUNREACH")) {
                errorMessage = mContext.getString(R.string.err_net_unreach);
            } else if (mIoException.toString().contains("ECONNREFUSED")) {
                errorMessage = mContext.getString(R.string.err_conn_refused);
            } else if (mIoException.toString().contains("EACCES")) {
                errorMessage = mContext.getString(R.string.err_no_net_access_permission);
            } else {
                errorMessage = mContext.getString(R.string.printer_communication_error);
            }
            DialogOk.show(mContext, mContext.getString(R.string.error),
                    errorMessage, null);
            mIoException = null;
        } else if (mArgException != null) {
            // A malformed Bluetooth address gets its own message, while other argument errors show
            // their own text.
            if (mArgException.getMessage().contains(" is not a valid Bluetooth address")) {
                DialogOk.show(mContext, R.string.error,
                        R.string.incorrect_mac_address_format, null);
            } else {
                DialogOk.show(mContext, mContext.getString(R.string.error),
                        mArgException.getMessage(), null);
            }
            mArgException = null;
        } else if (!mConnectionSuccess) {
            DialogOk.show(mContext, R.string.error,
                    R.string.printer_connection_failed, null);
        }
    }
}
