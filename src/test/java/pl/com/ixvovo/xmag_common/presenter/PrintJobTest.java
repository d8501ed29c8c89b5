package pl.com.ixvovo.xmag_common.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.model.LabelPrinterFactory;
import pl.com.ixvovo.xmag_common.model.LabelTemplate;
import pl.com.ixvovo.xmag_common.view.activity.ActivityCenowka;
import pl.zennonex.xmag.AppSession;

/**
 * Printing an article's label from the price checker: the print button asks for the label
 * settings and the label goes to the printer named in the settings, here a socket on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    private AppSession mSession;
    private ActivityCenowka mScreen;
    private DbSettingsProvider mSettings;

    /** Logs in, opens the price checker from the main menu and scans an article's code. */
    @Before
    public void openArticleInPriceChecker() throws Exception {
        LabelPrinterFactory.deletePrinterDataLinkInstance(); // a link cached by an earlier test
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        AppSession.button(mSession.menu().getWindow().getDecorView(), mSession.menu().getString(R.string.menu_price_checker)).performClick();
        mScreen = mSession.next(mSession.menu());
        mSettings = new DbSettingsProvider(mScreen, DbHelperSingleton.getCurrentDbName());

        mScreen.onReceiveBarcode("5901234560078");
        View edit = mScreen.findViewById(R.id.fab_edit_article);
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** Points the printer settings at 127.0.0.1:port. */
    private void printerAt(int port, String type) {
        mSettings.getSharedPref().edit().putString("pref_printer_data_link", "ip")
                .putString("pref_printer_ip", "127.0.0.1").putString("pref_printer_port", String.valueOf(port))
                .putString("pref_printer_type", type).putString("pref_printer_resolution", "203").commit();
    }

    /** The print button, then OK in the label settings with the given template. */
    private void printWithTemplate(String template) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        mScreen.findViewById(R.id.fab_action).performClick();
        AlertDialog dialog = (AlertDialog) AppSession.shownDialog();
        Spinner templates = dialog.findViewById(R.id.sp_label_template);
        for (int i = 0; i < templates.getCount(); i++) {
            if (((LabelTemplate) templates.getItemAtPosition(i)).technicalName.equals(template)) {
                templates.setSelection(i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Accepts one connection on a free port of 127.0.0.1 and returns all it received. */
    private static CompletableFuture<byte[]> printer(ServerSocket socket) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = socket.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The server's template, fetched at login, filled with the found article, reaches the printer. */
    @Test
    public void serverTemplateLabelReachesThePrinter() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = printer(socket);
            printerAt(socket.getLocalPort(), "zpl");
            printWithTemplate("cenowka_zpl");

            String label = new String(received.get(20, TimeUnit.SECONDS), StandardCharsets.UTF_8);
            assertEquals(String.join("\r\n", "^XA", "^CI28", "^FO20,20^A0N,28,28^FDKubek ceramiczny biały^FS",
                    "^FO20,55^A0N,22,22^FDKUB-01^FS", "^FO20,85^BY2^BEN,60,Y,N^FD5901234560078^FS",
                    "^FO20,175^A0N,40,40^FD12,50 zł / szt^FS", "^PQ1", "^XZ", ""), label); // lines as read from the file
            assertEquals("cenowka_zpl", mSettings.getLabelTemplate());
        }
    }

    /** The "gzpl" printer type sends the built-in label with the emulation's reset command first. */
    @Test
    public void gzplPrinterTypeSendsTheResetCommandFirst() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<byte[]> received = printer(socket);
            printerAt(socket.getLocalPort(), "gzpl");
            printWithTemplate("xmag_price_label");

            String label = new String(received.get(20, TimeUnit.SECONDS), StandardCharsets.US_ASCII);
            assertTrue(label, label.startsWith("~S,ESZ\n^XA"));
            assertTrue(label, label.contains("^FDKubek ceramiczny bialy^FS"));
        }
    }

    /** A printer that refuses the connection: the progress closes and an error is shown. */
    @Test
    public void unreachablePrinterShowsAnError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        printerAt(port, "zpl");
        printWithTemplate("xmag_price_label");

        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog); // not the progress
        AlertDialog error = (AlertDialog) AppSession.shownDialog();
        // The JVM's message names no errno (ECONNREFUSED as on Android), so the general text is shown.
        assertEquals(mScreen.getString(R.string.printer_communication_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
