/*
 * A single Robolectric test shows DialogLabelSettings on a themed AppCompatActivity with two
 * templates and two sizes, presses OK, and checks every value the callback receives, in order.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.LabelTemplate;
import pl.com.ixvovo.xmag_common.model.SpinnerItem;

/** The label settings asked before printing an article's label. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // dialogs only: no need for the app start
public class DialogLabelSettingsTest {

    /** The stored template and size are preselected, and OK passes their technical names on. */
    @Test
    public void passesTechnicalNamesOfStoredChoice() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppThemeKowBlue);
        // The six callback arguments are appended in order, so one string comparison checks all of
        // them and their order.
        StringBuilder got = new StringBuilder();

        // show() is given the number 1, the stored template name xmag_barcode_label, size "2", and
        // offsets 5 and 7.
        AlertDialog dialog = new DialogLabelSettings(
                List.of(new LabelTemplate("Wyróżniona cena", "xmag_price_label", false),
                        new LabelTemplate("Wyróżniony kod", "xmag_barcode_label", false)),
                List.of(new SpinnerItem("50 x 30 mm", "1"), new SpinnerItem("58 x 40 mm", "2")))
                .show(controller.setup().get(), 1, "xmag_barcode_label", "2", 5, 7,
                        (number, template, size, left, top, replacePolish) ->
                                got.append(number).append(template).append(size).append(left).append(top).append(replacePolish));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Traced: 1, then xmag_barcode_label, then 2, then 5, then 7, then the replacePolish value
        // false, give this string.
        assertEquals("1xmag_barcode_label257false", got.toString());
    }
}
