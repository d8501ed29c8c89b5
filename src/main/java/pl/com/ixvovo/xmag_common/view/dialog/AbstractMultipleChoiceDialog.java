/*
 * Shows a titled multi-choice list whose labels come from the subclass's getNames and whose
 * checked states live in the shared mChoice array, then hands that same array to the listener when
 * OK is pressed.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import pl.com.ixvovo.xmag_common.R;

public abstract class AbstractMultipleChoiceDialog {

    protected Activity mContext;
    protected MultipleChoiceSelectedListener mListener;
    /**
     * Edited in place: each toggle writes mChoice[which], so getNames must return one name per
     * entry, and toggles stay in the array even if the dialog closes without OK.
     */
    protected boolean[] mChoice;

    public AbstractMultipleChoiceDialog(Activity context, MultipleChoiceSelectedListener listener, boolean[] choice) {
        mContext = context;
        mListener = listener;
        mChoice = choice;
    }

    public Dialog show(int titleId) {

        //@formatter:off
        Dialog rv = new AlertDialog.Builder(mContext)
                .setTitle(titleId)
                .setMultiChoiceItems(
                        getNames(),
                        mChoice,
                        (d, which, isChecked) -> mChoice[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> mListener.onMultipleChoiceSelected(mChoice))
                .show();
        //@formatter:on

        return rv;
    }

    protected abstract String[] getNames();

    public interface MultipleChoiceSelectedListener {
        public void onMultipleChoiceSelected(boolean[] choice);
    }
}
