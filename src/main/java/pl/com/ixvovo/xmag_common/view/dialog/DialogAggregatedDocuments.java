/*
 * Shows a cancelable list of DocumentArticleSum rows so the user can pick one. Picking a row
 * closes the dialog and passes that row's document, reference document and article ids to the
 * listener. A fresh view, adapter and dialog are built on every show call, and the dialog is also
 * returned to the caller.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.DocumentArticleSum;
import pl.com.ixvovo.xmag_common.view.AggregatedDocumensArrayAdapter;

public class DialogAggregatedDocuments {
    private List<DocumentArticleSum> mDataList;
    private AlertDialog mDialog;
    AggregatedDocumensArrayAdapter mAdapter;

    public Dialog show(Activity context,
                       List<DocumentArticleSum> dataList,
                       DialogSelectAggregatedDocumentListener listener) {
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_select_documents, null);
        mView.findViewById(R.id.iv_sort).setVisibility(View.GONE);
        final ListView LV_AggregatedDocument = mView.findViewById(R.id.LV_Statusy);
        ((TextView) mView.findViewById(R.id.dialog_title)).setText(R.string.select_document);

        mDataList = dataList;
        mAdapter = new AggregatedDocumensArrayAdapter(context, mDataList, LV_AggregatedDocument);
        LV_AggregatedDocument.setAdapter(mAdapter);
        // The position indexes mDataList directly, the same list the adapter displays.
        LV_AggregatedDocument.setOnItemClickListener((parent, view, position, id) -> {
            DocumentArticleSum dSel = mDataList.get(position);
            // mDialog is assigned below; a click can only come after the dialog is shown, so it is
            // set by then.
            mDialog.dismiss();
            listener.onDocumentSelected(dSel.documentType,
                    dSel.documentId,
                    dSel.refDocumentType,
                    dSel.refDocumentId,
                    dSel.articleId
            );
        });

        // Cancel has no listener, so it only closes the dialog and nothing is reported to the
        // listener.
        mDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setView(mView)
                .show();


        return mDialog;
    }

    public interface DialogSelectAggregatedDocumentListener {
        /**
         * Called once per selection with the picked row's five ids, after the dialog has been
         * dismissed.
         */
        void onDocumentSelected(int documentType,
                                int documentId,
                                int refDocumentType,
                                int refDocumentId,
                                int articleId);
    }

}
