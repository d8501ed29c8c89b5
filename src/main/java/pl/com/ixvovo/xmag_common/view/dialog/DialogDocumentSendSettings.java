/*
 * Lets the user pick how a picking document is sent: the IDocumentConverter to use, whether to
 * keep the picking document, and whether to use individual assembly. isPzObj switches the labels
 * and the converter between the PZ and WZ variants. When showIndividualAssembly is set, only the
 * individual assembly box is shown, and its value is read from and written to prefs under
 * "individual_assembly". The shown dialog is returned, and pressing Enter acts like tapping OK.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DefaultDocumentConverter;
import pl.com.ixvovo.xmag_common.model.IDocumentConverter;
import pl.com.ixvovo.xmag_common.model.ZDCompletingToPZConverter;
import pl.com.ixvovo.xmag_common.model.ZKCompletingToWzConverter;

public class DialogDocumentSendSettings {
	//Interfejsy
	public interface DialogDocumentSendSettingsListener{
		void OnGetDocumentSendSettings(IDocumentConverter converter, boolean keepPickingDocument, boolean individualAssembly);
	}

	//KONSTRUKTOR
	public DialogDocumentSendSettings(){}

	//METHODS
	public Dialog show(Activity activity, boolean isPzObj, boolean showIndividualAssembly, DialogDocumentSendSettingsListener listener, DbSettingsProvider prefs) {

		View 	 view 		  = LayoutInflater.from(activity).inflate(R.layout.dialog_document_send_settings, null);

		CheckBox cbKeepPickingDocument = view.findViewById(R.id.cbKeepPickingDocument);
		CheckBox cbRealizePickingAsPzWz = view.findViewById(R.id.cbRealizePickingAsPzWz);
		CheckBox cbRealizationStockEffect = view.findViewById(R.id.cbRealizationStockEffect);
		CheckBox cbIndividualAssembly = view.findViewById(R.id.cbIndividualAssembly);

		// The saved value is loaded only when the box is shown; otherwise it keeps its layout
		// default.
		if(showIndividualAssembly) cbIndividualAssembly.setChecked(prefs.getBoolean("individual_assembly", false));

		cbRealizePickingAsPzWz.setText( isPzObj ? R.string.realize_picking_as_pz : R.string.realize_picking_as_wz);

		// Stock effect starts checked, but it and the keep box stay disabled until realization as
		// PZ/WZ is checked.
		cbRealizationStockEffect.setChecked(true);
		cbRealizationStockEffect.setText( isPzObj ? R.string.pz_stock_effect : R.string.wz_stock_effect);

		cbRealizationStockEffect.setEnabled(false);
		cbKeepPickingDocument.setEnabled(false);

		// Keeping the picking document is offered only for the WZ variant outside individual
		// assembly mode.
		cbKeepPickingDocument.setVisibility((showIndividualAssembly || isPzObj) ? View.GONE : View.VISIBLE);
		cbRealizePickingAsPzWz.setVisibility(showIndividualAssembly ? View.GONE : View.VISIBLE);
		cbRealizationStockEffect.setVisibility(showIndividualAssembly ? View.GONE : View.VISIBLE);
		cbIndividualAssembly.setVisibility(showIndividualAssembly ? View.VISIBLE : View.GONE);

		// Unchecking realization clears the keep box but leaves the stock effect box as it is, now
		// disabled.
		cbRealizePickingAsPzWz.setOnCheckedChangeListener((buttonView, isChecked) -> {
            cbKeepPickingDocument.setEnabled(isChecked);
            cbRealizationStockEffect.setEnabled(isChecked);

            if(!isChecked) cbKeepPickingDocument.setChecked(false);
        });

		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setCancelable(true)
				.setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					// The default converter is used unless realization is checked; for example,
					// with isPzObj true, realization checked and stock effect checked, the
					// converter is ZDCompletingToPZConverter(true).
					IDocumentConverter converter = new DefaultDocumentConverter();
					if (cbRealizePickingAsPzWz.isChecked() ) {
						converter = isPzObj ? new ZDCompletingToPZConverter(cbRealizationStockEffect.isChecked()) : new ZKCompletingToWzConverter(cbRealizationStockEffect.isChecked());
					}
					// The preference is stored only in individual assembly mode, the same mode in
					// which it was loaded.
					if(showIndividualAssembly) prefs.setBoolean("individual_assembly", cbIndividualAssembly.isChecked());

					// The states of hidden boxes are still read and passed to the listener.
					listener.OnGetDocumentSendSettings(converter, cbKeepPickingDocument.isChecked(), cbIndividualAssembly.isChecked());
				})
				.show();

		// On Enter key-down this clicks OK; other keys return false and keep their default
		// handling.
		alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                Button okButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                if (okButton != null) {
                    return okButton.performClick();
                }
            }
            return false;
        });

		return alertDialog;
	}
}
