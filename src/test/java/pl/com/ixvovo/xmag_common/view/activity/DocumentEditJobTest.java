package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.Dokumenty.Dokument;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycje;
import pl.zennonex.xmag.AppSession;
import stubserver.StubStore;

/** Creating a document on the document screen: header, positions by code, save and send. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditJobTest {
    private AppSession s;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = AppSession.start().login("DEMO", "admin", "admin");
    }

    @After
    public void tearDown() throws Exception {
        if (s == null) return;
        // The next test starts the program anew: no screen of this one may go on using the program's
        // one socket (AppSession.close ends the synchronization worker).
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        android.app.Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(s.menu()); // the main menu's receivers would hear the next program
        instrumentation.callActivityOnStop(s.menu());
        instrumentation.callActivityOnDestroy(s.menu());
        s.close();
    }

    /** A new WZ: partner searched, one code scanned, one typed; saved, sent, and on the server. */
    @Test
    public void newDocumentWithAScannedAndATypedPositionIsSavedAndSent() {
        ActivityDokument doc = newDocument("Wydanie zewnętrzne");
        choosePartner(doc, "KOWAL");
        toPositions(doc);

        scan(doc, "5901234560078", 1);                    // scanned: Kubek ceramiczny biały
        click(doc, R.id.action_barcode_input);            // typed: Talerz płytki 26 cm
        AlertDialog input = (AlertDialog) AppSession.shownDialog();
        ((EditText) input.findViewById(R.id.et_phrase)).setText("5901234560214");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> positions(doc).size() == 2);
        scan(doc, "5901234560214", 2);                    // the same article again: merged into 2 pcs
        assertEquals(2, positions(doc).get(1).getIloscSkan().intValue());
        TextView total = doc.findViewById(R.id.TV_TotalValueAndQuantity);
        assertTrue(total.getText().toString(), total.getText().toString().contains("40"));

        Dokument sent = saveAndSend(doc).get(0);
        assertEquals(-4, sent.getTypDokumentu());
        assertEquals(2, sent.getIdKontrahenta());
        assertEquals(1, sent.getIdMag());
        assertEquals(2, sent.getPozycjeCount());
        assertPosition(sent.getPozycje(0), 1, 1.0, 10.00);
        assertPosition(sent.getPozycje(1), 3, 2.0, 15.00);
    }

    /** Above the stock, sending asks first; "fix" sends nothing. The default quantity fills the scan. */
    @Test
    public void stockExceededIsAskedBeforeSending() {
        ActivityDokument doc = newDocument("Wydanie zewnętrzne");
        choosePartner(doc, "KOWAL");
        toPositions(doc);
        click(doc, R.id.menu_default_quantity);
        AlertDialog quantity = (AlertDialog) AppSession.shownDialog();
        ((EditText) quantity.findViewById(R.id.ET_DialogPhrase)).setText("20");
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        scan(doc, "5901234560351", 1);                    // Szklanka 250 ml: 15 in stock
        assertEquals(20, positions(doc).get(0).getIloscSkan().intValue());

        int before = s.server().store().getDocuments().size();
        save(doc);
        AppSession.idleUntil(() -> AppSession.dialogWith(R.id.lv_positions) != null);
        ListView exceeded = AppSession.dialogWith(R.id.lv_positions).findViewById(R.id.lv_positions);
        assertEquals(1, exceeded.getAdapter().getCount());
        AppSession.dialogWith(R.id.lv_positions).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppSession.idle();
        assertEquals(before, s.server().store().getDocuments().size());
        assertTrue(!doc.isFinishing());
    }

    /** Without fast scan the position form opens; an extra unit's code and a quantity above the stock are confirmed. */
    @Test
    public void positionFormWarnsOfTheStockAndKeepsTheExtraUnit() {
        ActivityDokument doc = newDocument("Wydanie zewnętrzne");
        choosePartner(doc, "KOWAL");
        toPositions(doc);
        click(doc, R.id.menu_fast_scan);
        doc.onReceiveBarcode("5901234569002");            // Szklanka 250 ml, op6 = 6 szt; 15 in stock
        AppSession.idleUntil(() -> doc.getFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycja && AppSession.shownDialog() == null);
        EditText quantity = (EditText) find(doc.findViewById(R.id.LV_Wlasciwosci), "1");
        quantity.setText("3");
        click(doc, R.id.action_confirm);
        AppSession.idleUntil(() -> AppSession.dialogWith(android.R.id.message) != null);
        AppSession.dialogWith(android.R.id.message).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // continue
        AppSession.idleUntil(() -> doc.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentPozycje);

        assertEquals("op6", positions(doc).get(0).mJmSkan);
        assertEquals(3, positions(doc).get(0).getIloscSkan().intValue());
    }

    /** An unknown code: the user has the article made on the fly; it is created on the server and added. */
    @Test
    public void unknownCodeCreatesTheArticleOnTheFly() {
        ActivityDokument doc = newDocument("Wydanie zewnętrzne");
        choosePartner(doc, "KOWAL");
        toPositions(doc);
        doc.onReceiveBarcode("5909990001112");
        AppSession.idleUntil(() -> AppSession.dialogWith(R.id.bt_create_article_automatically) != null);
        AppSession.dialogWith(R.id.bt_create_article_automatically).findViewById(R.id.bt_create_article_automatically).performClick();
        AppSession.idleUntil(() -> positions(doc).size() == 1);

        int id = positions(doc).get(0).mIdTowaru;
        assertTrue(id > 0);
        assertEquals("5909990001112", s.server().store().getArticle(id).getEan());
    }

    /** A quantity code (prefix, the article's EAN, quantity) adds its quantity, not the default one. */
    @Test
    public void quantityCodeGivesThePositionsQuantity() {
        ActivityDokument doc = newDocument("Wydanie zewnętrzne");
        new DbSettingsProvider(doc, DbHelperSingleton.getCurrentDbName()).getSharedPref().edit()
                .putBoolean("pref_enable_qty_codes", true)
                .putStringSet("pref_quantity_prefixes", Set.of("21"))
                .putString("pref_qty_code_prefix_start", "1").putString("pref_qty_code_prefix_length", "2")
                .putString("pref_qty_code_index_start", "3").putString("pref_qty_code_index_length", "13")
                .putString("pref_qty1_start", "16").putString("pref_qty1_length", "2")
                .putString("pref_qty2_start", "18").putString("pref_qty2_length", "3").commit();
        choosePartner(doc, "KOWAL");
        toPositions(doc);
        scan(doc, "21590123456007802500", 1);
        assertEquals(0, new BigDecimal("2.5").compareTo(positions(doc).get(0).getIloscSkan()));
        assertEquals(1, positions(doc).get(0).mIdTowaru);
    }

    /** A kit assembly is sent as its pair: an RW of the components, then a PW of the kit. */
    @Test
    public void kitAssemblySendsItsRwAndPwPair() {
        ActivityDokument doc = newDocument("Montaż zestawu");
        ((TextView) doc.findViewById(R.id.SP_MagazynDocelowy)).setText("Magazyn główny");
        toPositions(doc);
        scan(doc, "5901234560634", 1);                    // Komplet sztućców 3 el. = widelec, nóż, łyżka

        List<Dokument> sent = saveAndSend(doc);
        assertEquals(2, sent.size());
        assertEquals(-6, sent.get(0).getTypDokumentu());
        assertEquals(3, sent.get(0).getPozycjeCount());
        assertPosition(sent.get(0).getPozycje(0), 6, 1.0, 3.60);
        double components = 0;
        for (Dokument.Pozycja p : sent.get(0).getPozycjeList()) components += p.getCena() * p.getIloscTerm();
        assertEquals(-5, sent.get(1).getTypDokumentu());
        assertPosition(sent.get(1).getPozycje(0), 9, 1.0, components);
        assertEquals(sent.get(0).getIdDokumentu(), sent.get(1).getIdSgtDokumentuPowiazanego()); // the PW names its RW
        assertEquals(74, s.server().store().getStock(1, 9), 0.0);
        assertEquals(51, s.server().store().getStock(1, 6), 0.0);
    }

    /** Nexo's PZ: a batch typed in the batch split of a position scanned in cartons is added to the list. */
    @Test
    public void batchTypedForAPositionScannedInCartonsIsAdded() throws Exception {
        tearDown();                                       // batches are Nexo's: the program starts anew, for NEXO_SKLEP,
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonSettingsProvider.S_PREFERENCE_NAME, 0).edit()
                .putBoolean("pref_skip_server_connectin_dialog", false).commit(); // on a new server's address
        s = AppSession.start().login("NEXO_SKLEP", "kasia", "kasia");
        ActivityDokument doc = newDocument("Przyjęcie zewnętrzne");
        choosePartner(doc, "HURTEX");
        toPositions(doc);
        scan(doc, "5901234569019", 1);                    // a carton of article 21 (12 szt)
        doc.onContextItemSelected(new RoboMenuItem(24) { // the position's menu: batch split
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        AppSession.idle();
        AlertDialog batches = AppSession.dialogWith(R.id.etBatchNumber);
        ((EditText) batches.findViewById(R.id.etBatchNumber)).setText("KAW-1");
        ((EditText) batches.findViewById(R.id.etBatchQuantity)).setText("1");
        batches.findViewById(R.id.btAddQuantity).performClick();
        AppSession.idle();

        assertTrue(batches.isShowing());
        assertEquals(1, ((ListView) batches.findViewById(R.id.lv_pref_list)).getAdapter().getCount());
    }

    // ---- the user's steps

    /** Opens a new document of the named type from the warehouse menu, in the main warehouse. */
    private ActivityDokument newDocument(String type) {
        clickButton(s.menu(), s.menu().getString(R.string.menu_warehouse));
        Activity warehouse = next(s.menu());
        clickButton(warehouse, type);
        ActivityDokument doc = next(warehouse);
        AppSession.idleUntil(() -> doc.findViewById(R.id.SP_Magazyn) != null);
        ((TextView) doc.findViewById(R.id.SP_Magazyn)).setText("Magazyn główny");
        return doc;
    }

    /** As AppSession.next, keeping the screen to close it after the test. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        try {
            ActivityController<?> screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), shadowOf(from).getNextStartedActivity()).setup();
            screens.add(screen);
            AppSession.idle();
            return (T) screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void choosePartner(ActivityDokument doc, String phrase) {
        pause();
        doc.findViewById(R.id.TV_Kontrahent).performClick();
        AlertDialog search = (AlertDialog) AppSession.shownDialog();
        ((EditText) search.findViewById(R.id.ET_Phrase)).setText(phrase);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog
                && ((AlertDialog) AppSession.shownDialog()).getListView() != null);
        ListView list = ((AlertDialog) AppSession.shownDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppSession.idle();
    }

    /** The header's next step: the position list. */
    private static void toPositions(ActivityDokument doc) {
        click(doc, R.id.action_next_step);
        AppSession.idleUntil(() -> doc.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentPozycje);
    }

    /** A code read by the device's scanner; waits until the document has that many positions. */
    private static void scan(ActivityDokument doc, String code, int positions) {
        int modified = positions(doc).isEmpty() ? -1 : positions(doc).get(positions(doc).size() - 1).getIloscSkan().intValue();
        doc.onReceiveBarcode(code);
        AppSession.idleUntil(() -> positions(doc).size() == positions && AppSession.shownDialog() == null
                && (positions > 1 || positions(doc).get(0).getIloscSkan().intValue() != modified));
    }

    private static List<PozycjaDokumentu> positions(ActivityDokument doc) {
        return doc.getDocument().GetPozycje();
    }

    private static void save(ActivityDokument doc) {
        click(doc, R.id.action_save);
        AppSession.idleUntil(() -> AppSession.dialogWith(android.R.id.message) != null);
        AppSession.dialogWith(android.R.id.message).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // send it? yes
    }

    /** Saves, answers yes to sending, and returns the documents that arrived on the server. */
    private List<Dokument> saveAndSend(ActivityDokument doc) {
        int before = s.server().store().getDocuments().size();
        save(doc);
        AppSession.idleUntil(() -> s.server().store().getDocuments().size() > before && AppSession.shownDialog() instanceof AlertDialog);
        ((AlertDialog) AppSession.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the send report
        AppSession.idleUntil(doc::isFinishing);
        List<Dokument> sent = new ArrayList<>();
        for (StubStore.Document d : s.server().store().getDocuments().subList(before, s.server().store().getDocuments().size())) {
            sent.add(d.dokument);
        }
        return sent;
    }

    private static void assertPosition(Dokument.Pozycja p, int article, double quantity, double price) {
        assertEquals(article, p.getIdTowaru());
        assertEquals(quantity, p.getIloscTerm(), 0.0);
        assertEquals(price, p.getCena(), 0.001);
    }

    /** Taps a menu item of the screen (the activity's and its fragments' menus). */
    static void click(Activity activity, int menuItemId) {
        pause();
        android.view.Menu menu = ((BaseActivity) activity).mMenu;
        if (menu != null && menu.findItem(menuItemId) != null) {
            assertTrue(menu.performIdentifierAction(menuItemId, 0)); // the screen's own item, with its check mark
        } else {
            assertTrue(shadowOf(activity).clickMenuItem(menuItemId));
        }
        AppSession.idle();
    }

    static void clickButton(Activity activity, String text) {
        pause();
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        AppSession.idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The program drops taps that come within 400 ms of the one before (Debounce). */
    private static void pause() {
        try {
            Thread.sleep(410);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
