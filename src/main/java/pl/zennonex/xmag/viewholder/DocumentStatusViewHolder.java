/*
 * Renders the send result of a Dokument: its name, an icon, and either a status message or the
 * name of a document created from it. SetViews resolves the four views and must come before
 * SetValues. SetValues picks one of three outcomes from mStatusWyslania: missing, code 0, or any
 * other code.
 */
package pl.zennonex.xmag.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.zennonex.xmag.R;
import pl.zennonex.xmag.dataobject.database.Dokument;
import pl.zennonex.xmag.dbaccess.DbContract;
import pl.zennonex.xmag.interfejsy.ViewHolder;

public class DocumentStatusViewHolder implements ViewHolder<Dokument> {
    private TextView mNazwaDokumentu;
    private TextView mStatusInfo;
    private ImageView mImage;
    private TextView mNewDocumentName;

    @Override
    public void SetValues(int layoutId, Dokument dokument, int parent) {
        mNazwaDokumentu.setText(dokument.mNazwa);
        // A null status goes to the last branch, which shows the document_not_sent string with a
        // warning icon.
        if (dokument.mStatusWyslania != null) {
            if (dokument.mStatusWyslania.kod == 0) {
                mStatusInfo.setVisibility(View.GONE);
                mImage.setImageResource(R.drawable.ic_check_circle_black_36dp);
                // With code 0, an empty nazwa hides the new-name line. If mTypDocelowy is
                // non-zero, the info line is turned back on with "Nie utworzono ", the type name
                // from DbContract.getDocumentTypeName and "!". With mTypDocelowy 0, the row shows
                // only the check icon.
                if (dokument.mStatusWyslania.nazwa.isEmpty()) {
                    mNewDocumentName.setVisibility(View.GONE);
                    if (dokument.mTypDocelowy != 0) {
                        mStatusInfo.setVisibility(View.VISIBLE);
                        mStatusInfo.setText("Nie utworzono " + DbContract.getDocumentTypeName(dokument.mTypDocelowy) + "!");
                    }
                } else {
                    mNewDocumentName.setVisibility(View.VISIBLE);
                    mNewDocumentName.setText(dokument.mStatusWyslania.nazwa);
                }
            } else {
                mStatusInfo.setVisibility(View.VISIBLE);
                mNewDocumentName.setVisibility(View.GONE);
                mStatusInfo.setText(dokument.mStatusWyslania.opis);
                mImage.setImageResource(R.drawable.ic_warning_black_36dp);
            }
        } else {
            mStatusInfo.setVisibility(View.VISIBLE);
            mNewDocumentName.setVisibility(View.GONE);
            mStatusInfo.setText(R.string.document_not_sent);
            mImage.setImageResource(R.drawable.ic_warning_black_36dp);
        }
    }

    @Override
    public void SetViews(View parentView) {
        mNazwaDokumentu = parentView.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = parentView.findViewById(R.id.LI_status_info);
        mImage = parentView.findViewById(R.id.ITEM_CPL_image);
        mNewDocumentName = parentView.findViewById(R.id.LI_nowy_dokument);
    }
}
