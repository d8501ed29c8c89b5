/*
 * Tracks synchronization progress per data area with State codes. initialize marks every area
 * TO_SYNCHRONIZE, except mNumerySeryjne, which becomes TO_SKIP when the serial-number preference
 * is off. It also loads the last article change date from settings.
 */
package pl.zennonex.xmag;

import android.content.Context;

import java.util.Date;

import pl.zennonex.xmag.prefs.SettingsProvider;

public class SynchronizationFlags
{

    public int mTowaryDanePodst;
    public int mSlowniki;
    public int mKontrahenci;
    public int mStany;
    public int mNumerySeryjne;

    public Date mDateTowary;

    public void initialize(Context context) {

        mTowaryDanePodst = State.TO_SYNCHRONIZE;
        mSlowniki = State.TO_SYNCHRONIZE;
        mKontrahenci = State.TO_SYNCHRONIZE;
        mStany = State.TO_SYNCHRONIZE;
        mNumerySeryjne = SettingsProvider.getBoolean(
                context, "pref_enable_serial_numbers", false) ? State.TO_SYNCHRONIZE : State.TO_SKIP;

        mDateTowary = SettingsProvider.getLastArticleChangeDateTime(context);
    }

    /**
     * mTowaryDanePodst, mSlowniki and mKontrahenci must be SUCCESS, while mStany only has to be
     * past TO_SYNCHRONIZE, so TO_SKIP or FAILURE also count. Neither this check nor
     * isSynchronizationInitialized looks at mNumerySeryjne.
     */
    public boolean isSynchronizationDone() {
        return  mTowaryDanePodst == State.SUCCESS &&
                mSlowniki == State.SUCCESS &&
                mKontrahenci == State.SUCCESS  &&
                mStany != State.TO_SYNCHRONIZE;
    }

    public boolean isSynchronizationInitialized() {
        return  (mTowaryDanePodst == State.TO_SKIP || mTowaryDanePodst == State.TO_SYNCHRONIZE) &&
                (mSlowniki == State.TO_SKIP || mSlowniki == State.TO_SYNCHRONIZE) &&
                (mKontrahenci == State.TO_SKIP || mKontrahenci == State.TO_SYNCHRONIZE ) &&
                (mStany == State.TO_SKIP || mStany == State.TO_SYNCHRONIZE);
    }

    public interface State {
        int TO_SKIP = 0;
        int TO_SYNCHRONIZE = 1;
        int SUCCESS = 2;
        int FAILURE = 3;
    }
}
