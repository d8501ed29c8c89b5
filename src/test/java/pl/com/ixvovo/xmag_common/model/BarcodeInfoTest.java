package pl.com.ixvovo.xmag_common.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What a scanned code becomes under the reader settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the settings only, without the app's start
public class BarcodeInfoTest {

    /** "Początek kodu EAN" 4 and "Koniec kodu EAN" 16 keep the characters 4 to 16, both included. */
    @Test
    public void eanPositionsKeepBothEndCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        CommonSettingsProvider reader = new CommonSettingsProvider(context);
        reader.setString(CommonSettings.C_PREF_EAN_BEGINNING_POSITION, "4");
        reader.setString(CommonSettings.C_PREF_EAN_ENDING_POSITION, "16");

        BarcodeInfo info = new BarcodeInfo("]E05907771000022", reader, new DbSettingsProvider(context, "barcode-test.db"));

        assertEquals("5907771000022", info.getBarcode());
    }
}
