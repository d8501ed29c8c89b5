package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.dataobject.db.PozycjaDokumentu;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.Dokumenty.Dokument;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentNaglowek;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycje;
import pl.zennonex.xmag.AppSession;

/** Stocktaking against the server's stock, and picking of documents downloaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class PickingJobTest {
    private AppSession mSession;
    private ActivityDokument mScreen;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    private Fragment current() {
        return mScreen.getCurrentFragment(mScreen);
    }

    /** From the main menu: the menu button, then the create (bt_1) or list (bt_2) button of an entry. */
    private <T extends BaseActivity> T fromMenu(int menu, String entry, boolean list) throws InterruptedException {
        ActivityMenuMain main = mSession.menu();
        tap(AppSession.button(main.findViewById(android.R.id.content), main.getString(menu)));
        ActivityDocumentTypeMenu types = mSession.next(main);
        Button create = AppSession.button(types.findViewById(android.R.id.content), entry);
        tap(list ? ((View) create.getParent()).findViewById(R.id.bt_2) : create);
        return mSession.next(types);
    }

    /** Taps are debounced over one shared 400 ms window, which the tap before may not have left. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(450);
        view.performClick();
    }

    private void startSession() throws Exception {
        if (mSession == null) {
            mSession = AppSession.start();
        }
    }

    /** Logs in, downloads the numbered order through the criteria dialog and opens it. */
    private void openDownloadedOrder(String user, String password, String entry, String number) throws Exception {
        startSession();
        mSession.login("DEMO", user, password);
        ActivityDokumenty list = fromMenu(entry.startsWith("Zam") ? R.string.menu_sales : R.string.menu_warehouse, entry, true);
        list.findViewById(R.id.fab_download).performClick();
        ((TextView) AppSession.shownDialog().findViewById(R.id.et_document_name)).setText(number);
        confirm();
        ListView rows = list.findViewById(R.id.DL_listView);
        AppSession.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Thread.sleep(450); // debounced, as tap()
        shadowOf(rows).performItemClick(0);
        mScreen = mSession.next(list);
        AppSession.idleUntil(() -> current() instanceof FragmentNaglowek);
    }

    private PozycjaDokumentu position(int articleId) {
        return mScreen.getDocument().GetPozycje().stream().filter(p -> p.mIdTowaru == articleId).findFirst().orElseThrow();
    }

    private static String message() {
        AppSession.idleUntil(() -> AppSession.shownDialog() != null
                && AppSession.shownDialog().findViewById(android.R.id.message) != null);
        return ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void toPositions() throws InterruptedException {
        Thread.sleep(450); // debounced, as tap()
        shadowOf(mScreen).clickMenuItem(R.id.action_next_step);
        AppSession.idleUntil(() -> current() instanceof FragmentPozycje);
    }

    private void scan(String code, int times) {
        for (int i = 0; i < times; i++) {
            mScreen.onReceiveBarcode(code);
            AppSession.idle();
        }
    }

    /** Clicks the positive button of the dialog shown now. */
    private static void confirm() {
        AppSession.shownDialog().findViewById(android.R.id.button1).performClick();
        AppSession.idle();
    }

    /** Saves from the position list and agrees to send the document when asked. */
    private void saveAndSend() throws InterruptedException {
        Thread.sleep(450); // debounced, as tap()
        shadowOf(mScreen).clickMenuItem(R.id.action_save);
        AppSession.idleUntil(() -> AppSession.shownDialog() != null
                && AppSession.shownDialog().findViewById(android.R.id.button1) != null);
        confirm();
    }

    private Dokument onServer(int id) {
        return mSession.server().store().getDocuments().stream().filter(d -> d.dokument.getIdDokumentu() == id)
                .findFirst().orElseThrow().dokument;
    }

    /** A new stocktaking: the warehouse's articles, the server's balance, counted by scans, sent. */
    @Test
    public void stocktakingCountsAgainstTheServersBalanceAndIsSent() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mScreen = fromMenu(R.string.menu_warehouse, "Inwentaryzacja", false);
        AppSession.idleUntil(() -> current() instanceof FragmentNaglowek);
        ((TextView) mScreen.findViewById(R.id.SP_Magazyn)).setText("Magazyn główny");
        toPositions();
        AbsDocument doc = mScreen.getDocument();
        assertEquals(28, doc.GetPozycje().size());

        Thread.sleep(450); // debounced, as tap()
        shadowOf(mScreen).clickMenuItem(R.id.action_read_inventory_balance);
        AppSession.idleUntil(() -> doc.GetPozycje().get(0).hasStock());
        scan("5901234560078", 2);
        PozycjaDokumentu cup = doc.GetPozycje().stream().filter(p -> p.mIdTowaru == 1).findFirst().orElseThrow();
        assertEquals(47.0, cup.mStan, 0.0);
        assertEquals(2.0, cup.getIloscSkan().doubleValue(), 0.0);

        saveAndSend();
        message();
        confirm(); // sent
        assertTrue(mScreen.isFinishing());
        Dokument sent = mSession.server().store().getDocuments().stream()
                .filter(d -> d.dokument.getTypDokumentu() == -25).findFirst().orElseThrow().dokument;
        assertEquals(28, sent.getPozycjeCount());
        assertEquals(2.0, mSession.server().store().getStock(1, 1), 0.0);
    }

    /** A downloaded order is picked by scans to its target quantities, reported finished and sent back. */
    @Test
    public void downloadedOrderIsPickedByScanningAndSentBack() throws Exception {
        openDownloadedOrder("admin", "admin", "Zamówienie od klienta", "ZK 1/2026");
        AppSession.shownDialog().findViewById(android.R.id.button2).performClick(); // picking settings: cancel
        toPositions();
        scan("5901234560078", 6);
        scan("5901234560214", 4);
        scan("5901234561471", 2);
        assertTrue(mScreen.getDocument().isPickingFinished());
        assertEquals(mScreen.getString(R.string.picking_finished_description),
                ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();

        saveAndSend();
        AppSession.idleUntil(() -> AppSession.shownDialog() != null
                && AppSession.shownDialog().findViewById(R.id.cbRealizePickingAsPzWz) != null);
        confirm(); // send settings: as it is
        AppSession.idleUntil(() -> onServer(101).getPozycje(0).getIloscTerm() == 6.0);
        assertEquals(4.0, onServer(101).getPozycje(1).getIloscTerm(), 0.0);
        assertEquals(2.0, onServer(101).getPozycje(2).getIloscTerm(), 0.0);
        message();
        confirm(); // sent
        assertTrue(mScreen.isFinishing());
    }

    /** Without the right to exceed target quantities a scan over the target is refused. */
    @Test
    public void scanOverTheTargetIsRefusedWithoutTheRightToExceed() throws Exception {
        openDownloadedOrder("magazynier", "1234", "Zamówienie od klienta", "ZK 1/2026");
        toPositions();
        scan("5901234561471", 3);
        assertEquals(mScreen.getString(R.string.picking_qty_exceeded), message());
        assertEquals(2.0, position(21).getIloscSkan().doubleValue(), 0.0);
    }

    /** With the right to exceed, the quantity over the target goes onto the article's position. */
    @Test
    public void scanOverTheTargetIsTakenWithTheRightToExceed() throws Exception {
        openDownloadedOrder("admin", "admin", "Zamówienie od klienta", "ZK 1/2026");
        AppSession.shownDialog().findViewById(android.R.id.button2).performClick();
        toPositions();
        scan("5901234561471", 3);
        assertEquals(3.0, position(21).getIloscSkan().doubleValue(), 0.0);
        assertTrue(position(21).isPickingQtyExceeded());
    }

    /** Without the right to pick without scanning, no target-quantity offer and no quantity typed in. */
    @Test
    public void pickingWithoutScanningIsRefusedWithoutTheRight() throws Exception {
        openDownloadedOrder("magazynier", "1234", "Zamówienie od klienta", "ZK 1/2026");
        assertEquals(null, AppSession.shownDialog());
        toPositions();
        mScreen.onContextItemSelected(new RoboMenuItem(18) { // the position's menu: edit quantity
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(mScreen.getString(R.string.permission_denied_pick_without_scanning), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppSession.shownDialog());
    }

    /** With the right to pick without scanning, the opening offer writes the target quantities in. */
    @Test
    public void targetQuantitiesAreWrittenInWithTheRightToPickWithoutScanning() throws Exception {
        openDownloadedOrder("admin", "admin", "Zamówienie od klienta", "ZK 1/2026");
        ((CheckBox) AppSession.shownDialog().findViewById(R.id.cbWriteTargetQuantity)).setChecked(true);
        confirm();
        assertTrue(mScreen.getDocument().isPickingFinished());
    }

    /** Without the right to add positions on picking, an article not on the document is refused. */
    @Test
    public void articleNotOnTheDocumentIsRefusedWithoutTheRightToAdd() throws Exception {
        startSession(); // a WZ offered for picking: magazynier may pick WZ but not add to it
        mSession.server().store().change("dokument|DEMO|106|-4|WZ 1/2026|2026-12-16|1|0|2|wystawione|0|");
        mSession.server().store().change("pozycja|106|13|7|3|3.90");
        openDownloadedOrder("magazynier", "1234", "Wydanie zewnętrzne", "WZ 1/2026");
        toPositions();
        scan("5901234560078", 1);
        assertEquals(mScreen.getString(R.string.completion_extending_disabled), message());
        assertEquals(1, mScreen.getDocument().GetPozycje().size());
    }

    /** With the right to add positions on picking, a scanned article not on the order is added. */
    @Test
    public void articleNotOnTheDocumentIsAddedWithTheRightToAdd() throws Exception {
        openDownloadedOrder("magazynier", "1234", "Zamówienie od klienta", "ZK 1/2026");
        toPositions();
        scan("5901234560146", 1);
        AppSession.idleUntil(() -> mScreen.getDocument().GetPozycje().size() == 4);
        assertEquals(1.0, position(2).getIloscSkan().doubleValue(), 0.0);
    }
}
