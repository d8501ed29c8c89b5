/*
 * Shows a Wielokod's mEanDod as the only text of a row. SetViews takes the platform id
 * android.R.id.text1, so the row layout must contain a TextView with that id, and SetViews must
 * run before SetValues.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.TextView;

import pl.zennonex.xmag.dataobject.database.Wielokod;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class WielokodViewHolder implements ViewHolder<Wielokod> {
    private TextView mKodDodatkowy;

    @Override
    public void SetValues(int pPosition, Wielokod pValue, int pCount) {
        mKodDodatkowy.setText(pValue.mEanDod);
    }

    @Override
    public void SetViews(View pBaseView) {
        mKodDodatkowy = (TextView) pBaseView.findViewById(android.R.id.text1);
    }
}
