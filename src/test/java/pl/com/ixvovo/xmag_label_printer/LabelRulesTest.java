package pl.com.ixvovo.xmag_label_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_label_printer.epl.EplLabelGenerator;
import pl.com.ixvovo.xmag_label_printer.zpl.ZplLabelGenerator;

/** Layout rules of the built-in labels: size in dots, field placement, text and price formats. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // generators only: no need for the app start
public class LabelRulesTest {

    /** A 40 x 40 mm label at 203 dpi. */
    private static final Point SIZE = LabelPrinterFactory.getLabelSizeDots(LabelPrinterFactory.LabelSizeMm.SIZE_40x40, 203);

    private static PrintoutValues pot() {
        PrintoutValues values = new PrintoutValues();
        values.properties = new ArrayList<>();
        values.price1 = 1234.5;
        values.symbol = "GAR-3";
        values.name = "Garnek stalowy z pokrywką i dwoma uchwytami, pojemność trzy litry, do kuchenek indukcyjnych";
        values.uom = "szt";
        values.barcode = "5901234560702";
        values.extraField1 = values.extraField2 = values.extraField3 = values.extraField4 = "";
        return values;
    }

    @Test
    public void labelSizeInDotsIsItsSizeInInchesTimesTheResolution() {
        assertEquals(new Point(303, 303), SIZE);
        assertEquals(new Point(639, 460), LabelPrinterFactory.getLabelSizeDots(LabelPrinterFactory.LabelSizeMm.SIZE_57x41, 300));
        assertNull(LabelPrinterFactory.getLabelSizeDots("3", 203));
    }

    /**
     * Name in the top quarter within 6%/5% padding, cut to the rows that fit and without Polish
     * letters; the price centred below it with two decimals after a comma and no grouping; the
     * unit right-aligned under the price; the barcode centred below; the number of copies.
     */
    @Test
    public void zplPriceLabelPlacesEveryField() {
        String label = new ZplLabelGenerator().getCommand(pot(), new LabelSettings(3, BuiltinLabelTemplate.PRICE_LABEL,
                0, 0, SIZE.x, SIZE.y, false, 203, false));
        assertEquals("^XA^LH0,0\n"
                + "^BY1^FO18,15^FB267,4,,L^ACN,18^FDGarnek stalowy z pokrywka i dwoma uchwytami, pojemnosc trzy litry, do^FS\n"
                + "^FO18,131^FB267,1,,C^ACN,54^FD1234,50^FS\n"
                + "^FO18,179^FB267,1,,R^ACN,18^FDPLN / szt^FS\n"
                + "^FO62,226^BCN,45,Y,N,N^FD5901234560702^FS\n"
                + "^PQ3\n^XZ", label);
    }

    /** The barcode label carries the price as "Cena: ... PLN" in one line at 88% of the height. */
    @Test
    public void zplBarcodeLabelHasThePriceInItsFooter() {
        String label = new ZplLabelGenerator().getCommand(pot(), new LabelSettings(1, BuiltinLabelTemplate.BARCODE_LABEL,
                0, 0, SIZE.x, SIZE.y, false, 203, false));
        assertTrue(label, label.contains("^FO62,90^BCN,121,Y,N,N^FD5901234560702^FS\n"
                + "^FO18,266^FB267,1,,L^ACN,18^FDCena: 1234,50 PLN^FS\n^PQ1\n^XZ"));
    }

    /**
     * EPL: the emulation's reset line comes first; margins shift every field and a position
     * pushed below 0 stays at 0; Polish letters are kept and sent in code page 1250.
     */
    @Test
    public void eplShiftsFieldsByTheMarginsAndKeepsPolishLetters() throws Exception {
        EplLabelGenerator generator = new EplLabelGenerator(RuntimeEnvironment.getApplication());
        String label = generator.getCommand(pot(), new LabelSettings(2, BuiltinLabelTemplate.BARCODE_LABEL,
                10, -20, SIZE.x, SIZE.y, true, 203, false));
        assertTrue(label, label.startsWith("~S,ESE\nI8,B\nN\nq303\n"
                + "A36,0,0,1,1,1,N,\"Garnek stalowy z pokrywką\"\nA71,9,0,1,1,1,N,\"i dwoma uchwytami,\"\n"));
        assertTrue(label, label.endsWith("B72,70,0,1B,1,3,121,B,\"5901234560702\"\n"
                + "A28,233,0,3,1,1,N,\"Cena: 1234,50 PLN\"\nP2\n")); // a smaller font to fit the line
        byte[] bytes = generator.encode("ą");
        assertEquals(1, bytes.length);
        assertEquals((byte) 0xB9, bytes[0]);
    }
}
