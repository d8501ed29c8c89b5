package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Executor;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.Delegates;
import pl.com.ixvovo.xmag_common.model.asynctask.FindPartnersByPhraseTask;
import pl.com.ixvovo.xmag_common.view.EndlessPartnerArrayAdapter;

/**
 * Lists the partners that match a phrase and a partner type, and passes the tapped one to the
 * listener. The listener gets null when nothing matches or when the user asks to search again;
 * cancel passes nothing.
 */
public class DialogKontrahenci {

    private final Activity mContext;
    private final Delegates.Consumer<Kontrahent> mListener;

    public DialogKontrahenci(Activity activity, Delegates.Consumer<Kontrahent> listener) {
        mContext = activity;
        mListener = listener;
    }

    /**
     * Looks the partners up on the executor and shows the list when they are found. The type is
     * the kon_typ filter of KontrahentDao.getCursor (1 suppliers, 2 recipients, both with the
     * universal ones).
     */
    public void Show(String title, String phrase, int partnerType, SQLiteDatabase db, Executor executor) {
        new FindPartnersByPhraseTask(mContext, cursor -> showList(title, cursor),
                phrase, partnerType, db, new KontrahentDao()).executeOnExecutor(executor);
    }

    private void showList(String title, Cursor cursor) {
        if (mContext.isFinishing()) {
            cursor.close();
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            Toast.makeText(mContext, R.string.not_found, Toast.LENGTH_SHORT).show();
            mListener.accept(null);
            return;
        }

        final EndlessPartnerArrayAdapter adapter = new EndlessPartnerArrayAdapter(mContext, cursor);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setCancelable(true)
                .setAdapter(adapter, (d, which) -> mListener.accept(adapter.getItem(which)))
                .setNeutralButton(R.string.search, (d, which) -> mListener.accept(null))
                .setNegativeButton(R.string.cancel, null)
                // The adapter reads the cursor while the list scrolls, so it is closed only here.
                .setOnDismissListener(d -> cursor.close())
                .create();
        // The adapter loads further rows as the list scrolls.
        dialog.getListView().setOnScrollListener(adapter);
        dialog.show();
    }
}
