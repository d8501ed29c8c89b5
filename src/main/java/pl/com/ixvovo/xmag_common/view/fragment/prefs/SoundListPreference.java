/*
 * Shows a list preference dialog where tapping an entry plays that entry's sound and remembers the
 * choice, and only OK stores it. onPrepareDialogBuilder resets the pending choice, creates one
 * SoundPlayer on first use and keeps it across dialogs, and wires the list and OK listeners, which
 * share mSelectedItem.
 */
package pl.com.ixvovo.xmag_common.view.fragment.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.SoundPlayer;

public class SoundListPreference extends ListPreference {

    private int mSelectedItem;
    private SoundPlayer mSoundPlayer;

    public SoundListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundListPreference(Context context) {
        super(context);
    }

    /**
     * Returns the position of getValue() among the entry values. It falls back to 0 when the value
     * is null or not listed, so the first entry then appears checked.
     */
    private int getCurrentlySelectedItemIndex() {
        String selectedName = getValue();

        CharSequence[] itemNames = getEntryValues();

        for (int i = 0; i < itemNames.length; i++) {
            if (itemNames[i].equals(selectedName)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        setNegativeButtonText(R.string.cancel);

        // Runs before the setup below, so the single-choice list and OK button set here take the
        // place of the ones the base class adds.
        super.onPrepareDialogBuilder(builder);

        if (mSoundPlayer == null) {
            mSoundPlayer = new SoundPlayer(getContext());
        }

        // Reset on every opening, so pressing OK without a tap leaves the stored value unchanged,
        // even if an earlier dialog had a tap.
        mSelectedItem = -1;

        builder.setCancelable(true);

        builder.setSingleChoiceItems(
                getEntries(),
                getCurrentlySelectedItemIndex(),
                (dialog, which) -> {
                    mSelectedItem = which;
                    // Passes the tapped entry's value, not its visible title, to play.
                    mSoundPlayer.play(getEntryValues()[which].toString(), 0L);
                });

        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (mSelectedItem != -1) {
                setValue(getEntryValues()[mSelectedItem].toString());
                dialog.dismiss();
            }
        });
    }
}
