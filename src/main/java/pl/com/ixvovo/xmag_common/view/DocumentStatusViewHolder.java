/*
 * Renders a document's send result as a list row: its name, a status icon, and either the name of
 * the document created on the ERP side or a message. A null status means the document was not
 * sent. Status code 0 means success, and any other code means an error with a description.
 */
package pl.com.ixvovo.xmag_common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.server_api.ErpConfig;

public class DocumentStatusViewHolder implements AbstractListPreference.ViewHolder<AbsDocument> {

    private TextView mNazwaDokumentu;
    private TextView mStatusInfo;
    private ImageView mImage;
    private TextView mNewDocumentName;
    /**
     * The ERP type is passed to ErpConfig so the missing target document type is named in that
     * ERP's terms.
     */
    private int mErpType;

    public DocumentStatusViewHolder(int erpType) {
        mErpType = erpType;
    }

    @Override
    public void SetViews(View v) {
        mNazwaDokumentu = (TextView) v.findViewById(R.id.LI_dokument_nazwa);
        mStatusInfo = (TextView) v.findViewById(R.id.LI_status_info);
        mImage = (ImageView) v.findViewById(R.id.ITEM_CPL_image);
        mNewDocumentName = (TextView) v.findViewById(R.id.LI_nowy_dokument);
    }

    @Override
    public void SetValues(int layout, AbsDocument o, int position) {
        mNazwaDokumentu.setText(o.mNazwa);
        if (o.mStatusWyslania != null) {
            // status code 0 means the document was sent successfully
            if (o.mStatusWyslania.getKod() == 0) {
                mStatusInfo.setVisibility(View.GONE);
                mImage.setImageResource(R.drawable.ic_check_circle_black_36dp);
                // On success, the name of the created document is shown when the status carries
                // one.
                if (!o.mStatusWyslania.getNazwa().isEmpty()) {
                    mNewDocumentName.setVisibility(View.VISIBLE);
                    mNewDocumentName.setText(o.mStatusWyslania.getNazwa());
                } else {
                    mNewDocumentName.setVisibility(View.GONE);
                    if (o.mTypDocelowy != 0){
                        mStatusInfo.setVisibility(View.VISIBLE);
                        mStatusInfo.setText("Nie utworzono " + ErpConfig.getDocumentTypeName(mErpType, o.mTypDocelowy) + "!");
                    }
                }
            } else {
                // A non-zero code shows the status description with a warning icon.
                mStatusInfo.setVisibility(View.VISIBLE);
                mNewDocumentName.setVisibility(View.GONE);
                mStatusInfo.setText(o.mStatusWyslania.getOpis());
                mImage.setImageResource(R.drawable.ic_warning_black_36dp);
            }
        } else {
            // Without any status, the fixed "not sent" text and the warning icon are used.
            mStatusInfo.setVisibility(View.VISIBLE);
            mNewDocumentName.setVisibility(View.GONE);
            mStatusInfo.setText(R.string.document_not_sent);
            mImage.setImageResource(R.drawable.ic_warning_black_36dp);
        }
    }
}
