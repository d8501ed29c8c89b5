package pl.com.ixvovo.xmag_common.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.LabelTemplate;
import pl.com.ixvovo.xmag_common.model.SpinnerItem;

/**
 * Settings of one label printout: number of labels, template, label size, margins and whether
 * Polish characters are replaced. OK passes them to the listener, the template and the size by
 * their technical names; a missing number keeps the dialog open.
 */
public class DialogLabelSettings {

    public interface LabelSettingsListener {
        void onLabelSettings(int labelNumber, String labelTemplate, String labelSizeName, int marginX, int marginY,
                             boolean replacePolishCharacters);
    }

    private final List<LabelTemplate> mTemplates;
    private final List<SpinnerItem> mLabelSizes;

    public DialogLabelSettings(List<LabelTemplate> templates, List<SpinnerItem> labelSizes) {
        mTemplates = templates;
        mLabelSizes = labelSizes;
    }

    /**
     * @param labelTemplate technical name of the template selected at the start
     * @param labelSize     technical name of the size selected at the start
     */
    public AlertDialog show(Activity activity, int labelNumber, String labelTemplate, String labelSize,
                            int marginX, int marginY, final LabelSettingsListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_label_settings, null, false);
        final EditText etNumber = view.findViewById(R.id.et_label_quantity);
        final Spinner spTemplate = view.findViewById(R.id.sp_label_template);
        final Spinner spSize = view.findViewById(R.id.sp_label_size);
        final EditText etMarginX = view.findViewById(R.id.et_label_margin_x);
        final EditText etMarginY = view.findViewById(R.id.et_label_margin_y);
        final CheckBox cbReplacePolish = view.findViewById(R.id.cb_replace_polish_characters);

        etNumber.setText(String.valueOf(labelNumber));
        etMarginX.setText(String.valueOf(marginX));
        etMarginY.setText(String.valueOf(marginY));

        spTemplate.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_spinner_item, mTemplates));
        for (int i = 0; i < mTemplates.size(); i++) {
            if (mTemplates.get(i).technicalName.equals(labelTemplate)) {
                spTemplate.setSelection(i);
            }
        }
        spSize.setAdapter(new ArrayAdapter<>(activity, R.layout.simple_spinner_item, mLabelSizes));
        for (int i = 0; i < mLabelSizes.size(); i++) {
            if (mLabelSizes.get(i).technicalName.equals(labelSize)) {
                spSize.setSelection(i);
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.label_printing)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Set after show, so that wrong input keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Integer number = parseNumber(etNumber.getText().toString());
            Integer left = parseNumber(etMarginX.getText().toString());
            Integer top = parseNumber(etMarginY.getText().toString());
            LabelTemplate template = (LabelTemplate) spTemplate.getSelectedItem();
            SpinnerItem size = (SpinnerItem) spSize.getSelectedItem();
            if (number == null || number < 1 || left == null || top == null || template == null || size == null) {
                Toast.makeText(activity, R.string.incorrect_data, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                listener.onLabelSettings(number, template.technicalName, size.technicalName, left, top,
                        cbReplacePolish.isChecked());
            }
        });
        return dialog;
    }

    /**
     * Returns null for an empty field or one that is not a whole number.
     */
    private static Integer parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
