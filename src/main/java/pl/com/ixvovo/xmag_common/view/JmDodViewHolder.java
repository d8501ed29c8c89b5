/*
 * Shows an additional unit's name and conversion factor in a list row; SetViews must run first to
 * find the two text views.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;

public class JmDodViewHolder implements AbstractListPreference.ViewHolder<JednostkaDodatkowa> {
    private TextView mNazwa;
    private TextView mPrzelicznik;

    @Override
    public void SetValues(int layout, JednostkaDodatkowa holder, int position) {
        mNazwa.setText(holder.mNazwa);
        // The factor is shown as String.valueOf renders it, without the quantity formatting used
        // for barcodes.
        mPrzelicznik.setText(String.valueOf(holder.mPrzelicznik));
    }

    @Override
    public void SetViews(View view) {
        mNazwa = view.findViewById(R.id.LI_jm_dod_nazwa);
        mPrzelicznik = view.findViewById(R.id.LI_jm_dod_przelicznik);
    }
}
