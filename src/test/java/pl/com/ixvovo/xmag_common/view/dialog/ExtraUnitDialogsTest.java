package pl.com.ixvovo.xmag_common.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.JednostkaDodatkowa;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;

/** The dialogs that add an extra code or an extra unit to an article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // dialogs only: no need for the app start
public class ExtraUnitDialogsTest {

    private final AppCompatActivity mActivity = activity();

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppThemeKowBlue);
        return controller.setup().get();
    }

    /** An extra code gets the unit chosen among the article's units and that unit's ratio. */
    @Test
    public void extraCodeTakesRatioOfChosenUnit() {
        Towar article = new Towar();
        article.mJmPodst = "szt";
        article.mJednostkiDodatkowe.add(new JednostkaDodatkowa(1, 0, "op", 12));
        List<Object> got = new ArrayList<>();

        AlertDialog dialog = new DialogExtraBarcode(mActivity, true, article,
                (ean, jm, quantity) -> { got.add(ean); got.add(jm); got.add(quantity); }, null)
                .showEanDialog("", "op");
        ((EditText) dialog.findViewById(R.id.ET_Ean)).setText("5901234123457");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("5901234123457", "op", 12.0), got);
    }

    /** Without units on extra codes (ERP), the code gets the base unit with ratio 1. */
    @Test
    public void extraCodeWithoutUomGetsBaseUnit() {
        Towar article = new Towar();
        article.mJmPodst = "szt";
        article.mJednostkiDodatkowe.add(new JednostkaDodatkowa(1, 0, "op", 12));
        List<Object> got = new ArrayList<>();

        AlertDialog dialog = new DialogExtraBarcode(mActivity, false, article,
                (ean, jm, quantity) -> { got.add(jm); got.add(quantity); }, null)
                .showEanDialog("123", "op");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("szt", 1.0), got);
    }

    /** A ratio that is not above zero keeps the dialog open; a right one closes it and is passed on. */
    @Test
    public void extraUnitRatioMustBeAboveZero() {
        String[] got = new String[1];
        AlertDialog dialog = new DialogExtraUnit(mActivity, (name, ratio) -> got[0] = name + "=" + ratio, 3)
                .Show("op", 0, false);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(got[0]);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.ET_Quantity)).setText("2.5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("op=2.5", got[0]);
        assertFalse(dialog.isShowing());
    }
}
