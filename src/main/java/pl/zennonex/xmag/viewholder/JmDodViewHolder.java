/*
 * Shows a JednostkaDodatkowa as its mNazwa and its mPrzelicznik converted with String.valueOf, so
 * the number appears in Java's default text form. SetViews resolves both TextViews and must be
 * called before SetValues.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.JednostkaDodatkowa;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class JmDodViewHolder implements ViewHolder<JednostkaDodatkowa> {
    private TextView mNazwa;
    private TextView mPrzelicznik;
    @Override
    public void SetValues(int layoutId, JednostkaDodatkowa dokument, int parent) {
        mNazwa.setText(dokument.mNazwa);
        mPrzelicznik.setText(String.valueOf(dokument.mPrzelicznik));
    }

    @Override
    public void SetViews(View parentView) {
        mNazwa = parentView.findViewById(R.id.LI_jm_dod_nazwa);
        mPrzelicznik = parentView.findViewById(R.id.LI_jm_dod_przelicznik);
    }
}
