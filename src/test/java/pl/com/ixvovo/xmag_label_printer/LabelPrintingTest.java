/*
 * Builds one article's label with the ZPL, EPL and template generators, sends the encoded bytes
 * through IpDataLink to a one-shot listener on the loopback address, and checks what arrived.
 * article() and settings() supply the shared inputs. print() runs the listener on another thread,
 * connects, sends, and collects the bytes once the link has closed. Each test decodes the received
 * bytes with the charset that matches its generator's encoding. EPL must reject 600 dpi with an
 * IllegalArgumentException that names the resolution.
 */
package pl.com.ixvovo.xmag_label_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import pl.com.ixvovo.xmag_label_printer.datalink.IpDataLink;
import pl.com.ixvovo.xmag_label_printer.epl.EplLabelGenerator;
import pl.com.ixvovo.xmag_label_printer.epl.EplUtils;
import pl.com.ixvovo.xmag_label_printer.zpl.ZplLabelGenerator;

/** A label for an article, built by each printer type and sent through IpDataLink to a socket. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintingTest {

    private static PrintoutValues article() {
        PrintoutValues values = new PrintoutValues();
        values.properties = new ArrayList<>(Arrays.asList("Czerwony", "XL"));
        values.price1 = 12.5;
        values.symbol = "KUB-01";
        values.name = "Kubek żółty";
        values.uom = "szt";
        values.barcode = "5901234123457";
        values.extraField1 = values.extraField2 = values.extraField3 = values.extraField4 = "";
        return values;
    }

    private static LabelSettings settings(String template, int dpi) {
        // The leading 2 is the copy count, seen below as ^PQ2 and P2; 406 by 240 is the label size
        // in dots, and the two zeros are the margins.
        return new LabelSettings(2, template, 0, 0, 406, 240, false, dpi, false);
    }

    /** Sends the bytes through IpDataLink to a socket on 127.0.0.1 and returns what it received. */
    private static byte[] print(byte[] label) throws Exception {
        // Port 0 takes any free port, which IpDataLink reads back through getLocalPort. The
        // backlog of 1 is enough for the single connection, and try-with-resources closes the
        // listener even when an assertion fails.
        try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = printer.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // transferTo reads until end of stream, so the future completes only after the
                    // sender closes its side.
                    in.transferTo(out);
                    return out.toByteArray();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            IpDataLink link = new IpDataLink("127.0.0.1", printer.getLocalPort(), 5000);
            assertTrue(link.connect());
            link.sendCommand(label);
            assertTrue("each send closes the link", !link.isConnected());
            // The 10-second bound makes a link that never closes fail the test instead of hanging
            // it.
            return received.get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void zplLabelReachesThePrinter() throws Exception {
        ZplLabelGenerator generator = new ZplLabelGenerator();
        String command = generator.getCommand(article(), settings(BuiltinLabelTemplate.PRICE_LABEL, 203));
        // Read as US-ASCII, so the name has to arrive without Polish letters, as "Kubek zolty".
        String received = new String(print(generator.encode(command)), StandardCharsets.US_ASCII);

        assertTrue(received, received.contains("^XA"));
        assertTrue(received, received.contains("Kubek zolty"));
        assertTrue(received, received.contains("5901234123457"));
        // A price of 12.5 is expected with a comma and two decimals.
        assertTrue(received, received.contains("12,50"));
        assertTrue(received, received.trim().endsWith("^XZ"));
    }

    @Test
    public void eplLabelReachesThePrinter() throws Exception {
        EplLabelGenerator generator = new EplLabelGenerator(RuntimeEnvironment.getApplication());
        String command = generator.getCommand(article(), settings(BuiltinLabelTemplate.BARCODE_LABEL, 203));
        byte[] received = print(generator.encode(command));

        // The decoded bytes must equal the whole command, so encoding loses nothing for this
        // article.
        assertEquals(command, new String(received, EplUtils.EPL_ENCODING));
        assertTrue(command, command.contains("5901234123457"));
        assertTrue(command, command.contains("P2"));
    }

    @Test
    public void templateLabelFillsEveryPlaceholder() throws Exception {
        TemplateLabelGenerator generator = new TemplateLabelGenerator(
                "^XA^FD<NAZWA>^FS^FD<SYMBOL> <JM>^FS^FD<CENA1>^FS^FD<KOD_KRESKOWY>^FS^FD<CECHA1>/<CECHA2>^FS^PQ<LICZBA_ETYKIET>^XZ");
        String command = generator.getCommand(article(), settings("z serwera", 203));
        String received = new String(print(generator.encode(command)), StandardCharsets.UTF_8);

        // Every placeholder is replaced and the Polish letters survive the UTF-8 round trip; the
        // copy count of 2 fills <LICZBA_ETYKIET>.
        assertEquals("^XA^FDKubek żółty^FS^FDKUB-01 szt^FS^FD12,50^FS^FD5901234123457^FS^FDCzerwony/XL^FS^PQ2^XZ", received);
    }

    @Test
    public void eplRefusesAResolutionItDoesNotHave() {
        EplLabelGenerator generator = new EplLabelGenerator(RuntimeEnvironment.getApplication());
        try {
            generator.getCommand(article(), settings(BuiltinLabelTemplate.PRICE_LABEL, 600));
            // AssertionError is not an IllegalArgumentException, so the catch below lets it
            // through and an accepted 600 dpi fails the test.
            throw new AssertionError("600 dpi accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("600"));
        }
    }
}
