/*
 * Robolectric tests that drive the document-type menus and the list of one document type through a
 * logged-in AppSession talking to a stub server. Each test logs in, opens a type menu, opens the
 * list or the create entry, then taps menu items and dialog buttons and checks the list's
 * mDataList and the stub store's documents. The field mSession is shared by the helpers and closed
 * after each test. Every menu tap goes through pause, so Debounce does not drop it, and is
 * followed by AppSession.idle or idleUntil, so the queued work and dialogs exist before the next
 * step reads them.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.dataobject.db.AbsDocument;
import pl.com.ixvovo.xmag_common.protobuf.DokumentyProto.Dokumenty.Dokument;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentNaglowek;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPozycje;
import pl.zennonex.xmag.AppSession;

/** The document menus and the list of one document type: download, send, recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListJobTest {
    /**
     * Set by openList or by a test's own login; it stays null if a test fails before logging in,
     * which is why tearDown checks it.
     */
    private AppSession mSession;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** ZK documents downloaded for picking are listed, and one sent back arrives on the server. */
    @Test
    public void downloadedDocumentIsListedAndSentToTheServer() throws Exception {
        // A fresh login opens the ZK list empty, so the size checks below count only what this
        // test downloads.
        ActivityDokumenty list = openList("DEMO", "admin", "admin", R.string.menu_sales, "Zamówienie od klienta");
        assertEquals(0, list.mDataList.size());

        // The name "ZK" matches two documents on the server, so the selection dialog opens with
        // two rows instead of saving at once.
        download(list, "ZK");
        AlertDialog select = (AlertDialog) AppSession.shownDialog();
        ListView rows = select.findViewById(R.id.LV_Statusy);
        assertEquals(2, rows.getCount());
        // Only the first row is chosen, so exactly one document is saved.
        shadowOf(rows).performItemClick(0);
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> list.mDataList.size() == 1);
        assertEquals("ZK 1/2026", list.mDataList.get(0).mNazwa);

        // Multi-select mode is entered first; the send action then works on the checked rows.
        menu(list, R.id.action_zaznacz_wiele);
        list.mList.setItemChecked(0, true);
        menu(list, R.id.action_wyslij_zaznaczone);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        // The send settings dialog is the framework AlertDialog, not the androidx one, hence this
        // cast.
        android.app.AlertDialog settings = (android.app.AlertDialog) AppSession.shownDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A sent document is flagged for deletion, so this flag shows that sending has finished.
        AppSession.idleUntil(() -> list.mDataList.get(0).hasDeletionFlag());
        assertEquals(1, ((ListView) AppSession.shownDialog().findViewById(R.id.LV_Statusy)).getCount());
        // the app's copy replaced the server's order (which had no stock effect)
        assertEquals(1, document(101).getSkutekMagazynowy());
    }

    /** A user without the right to create a type is refused its new document; a type he may create opens. */
    @Test
    public void typeTheUserMayNotCreateIsRefused() throws Exception {
        // This user has fewer rights than admin; the two entries below show one refusal and one
        // allowed type.
        mSession = AppSession.start().login("DEMO", "magazynier", "1234");
        Activity menu = openMenu(R.string.menu_warehouse);

        pause();
        entry(menu, "Wydanie zewnętrzne").performClick();
        // A refused type starts no activity and only shows a toast, checked by its prefix.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Brak uprawnień do tworzenia"));

        pause();
        entry(menu, "Przesunięcie międzymagazynowe").performClick();
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityDokument.class.getName(), create.getComponent().getClassName());
        // The create intent carries type -27 and document ID 0, which marks a new document rather
        // than an existing one.
        assertEquals(-27, create.getIntExtra(BaseActivityDocumentList.EXTRA_DOCUMENT_TYPE, 0));
        assertEquals(0, create.getIntExtra(BaseActivityDocumentList.EXTRA_DOCUMENT_ID, -1));
    }

    /** Marked documents go to the recycle bin, leave the list and the menu's count, and come back. */
    @Test
    public void recycleBinTakesAndRestoresDocuments() throws Exception {
        ActivityDokumenty list = listWithBothOrders();

        menu(list, R.id.action_zaznacz_wiele);
        menu(list, R.id.action_zaznacz_wszystkie);
        // Deleting the checked rows asks for a confirmation first, answered yes below.
        menu(list, R.id.action_usun_zaznaczone);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        assertTrue(list.mDataList.stream().allMatch(AbsDocument::hasDeletionFlag));
        // salesMenuCount builds a new sales menu, so the count reflects the state now: 0 once both
        // orders are in the bin.
        assertEquals("0", salesMenuCount("Zamówienie od klienta"));

        menu(list, R.id.action_enter_recycle_bin);
        // In the recycle bin the title gains the " - kosz" suffix and the list shows the flagged
        // documents.
        assertTrue(list.getSupportActionBar().getTitle().toString().endsWith(" - kosz"));
        menu(list, R.id.action_zaznacz_wiele);
        // Only the second row is checked, so one document is restored and the menu's count becomes
        // "1".
        list.mList.setItemChecked(1, true);
        menu(list, R.id.action_przywroc_zaznaczone);
        assertEquals(1, list.mDataList.stream().filter(d -> !d.hasDeletionFlag()).count());
        assertEquals("1", salesMenuCount("Zamówienie od klienta"));
    }

    /** An order sent with "realize as WZ" makes a new WZ on the server and leaves the order there. */
    @Test
    public void orderSentAsWzBecomesAWzOnTheServer() throws Exception {
        ActivityDokumenty list = openList("DEMO", "admin", "admin", R.string.menu_sales, "Zamówienie od klienta");
        // Counted before sending, so the check below proves that exactly one new document arrived.
        int before = mSession.server().store().getDocuments().size();
        menu(list, R.id.action_download_document);
        AlertDialog criteria = (AlertDialog) AppSession.shownDialog();
        ((EditText) criteria.findViewById(R.id.et_document_name)).setText("ZK 2/2026");
        // A name matching one document saves it without the selection dialog.
        criteria.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // one document found by its name is saved at once, without the selection dialog
        AppSession.idleUntil(() -> list.mDataList.size() == 1);

        menu(list, R.id.action_zaznacz_wiele);
        list.mList.setItemChecked(0, true);
        menu(list, R.id.action_wyslij_zaznaczone);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        android.app.AlertDialog settings = (android.app.AlertDialog) AppSession.shownDialog();
        ((CheckBox) settings.findViewById(R.id.cbRealizePickingAsPzWz)).setChecked(true);
        // With the realize-as-WZ box checked, sending creates a WZ on the server.
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> list.mDataList.get(0).hasDeletionFlag());

        List<Dokument> all = mSession.server().store().getDocuments().stream().map(d -> d.dokument).collect(Collectors.toList());
        assertEquals(before + 1, all.size());
        Dokument wz = all.get(all.size() - 1);
        assertEquals(-4, wz.getTypDokumentu());
        assertEquals(3, wz.getPozycjeCount());
        // The order itself stays on the server with its type -8, next to the new WZ.
        assertEquals(-8, document(102).getTypDokumentu());
        ListView statuses = AppSession.shownDialog().findViewById(R.id.LV_Statusy);
        View row = statuses.getAdapter().getView(0, null, statuses);
        // The status row names the new WZ by its number.
        assertEquals(wz.getNumerDokumentu(), ((TextView) row.findViewById(R.id.LI_nowy_dokument)).getText().toString());
    }

    /** Nexo offers the documents of the chosen status only (from a date picked in the criteria). */
    @Test
    public void downloadCriteriaChooseTheStatus() throws Exception {
        ActivityDokumenty list = openList("NEXO_SKLEP", "kasia", "kasia", R.string.menu_sales, "Zamówienie od klienta");
        criteriaWithStatus(list, 2); // zrealizowane
        // With the status chosen above nothing matches, so a message dialog opens instead of the
        // selection list.
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(android.R.id.message) != null);
        assertEquals(list.getString(R.string.no_document_found), ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        criteriaWithStatus(list, 0); // niezrealizowane
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(R.id.LV_Statusy) != null);
        ListView rows = AppSession.shownDialog().findViewById(R.id.LV_Statusy);
        assertEquals(1, rows.getCount());
        // Status 0 offers a single document, identified by its server ID 104.
        assertEquals(104, ((AbsDocument) rows.getItemAtPosition(0)).mIdSgt);
    }

    /** A scanned article shows the listed documents that hold it, and opens the chosen one. */
    @Test
    public void scannedArticleShowsTheDocumentsHoldingIt() throws Exception {
        ActivityDokumenty list = listWithBothOrders();

        list.onReceiveBarcode("5901234560702"); // Garnek stalowy 3 l, in ZK 2/2026 only
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(R.id.LV_Statusy) != null);
        ListView rows = AppSession.shownDialog().findViewById(R.id.LV_Statusy);
        assertEquals(1, rows.getCount());
        pause();
        shadowOf(rows).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The opening intent carries both the document's ID and the scanned article's ID.
        assertEquals(102, open.getIntExtra(BaseActivityDocumentList.EXTRA_DOCUMENT_ID, 0));
        assertEquals(10, open.getIntExtra(BaseActivityDocumentList.EXTRA_ARTICLE_ID, 0));
    }

    /** Sent together, an unfinished order the user may not send is refused and kept; the picked one goes. */
    @Test
    public void unfinishedOrderIsKeptWhileThePickedOneIsSent() throws Exception {
        ActivityDokumenty list = listWithBothOrders("magazynier", "1234");
        assertEquals("ZK 1/2026", list.mDataList.get(0).mNazwa); // the unfinished one goes first
        pause();
        // Opens the second row, ZK 2/2026, which is picked to the end below.
        shadowOf(list.mList).performItemClick(1);
        ActivityDokument order = mSession.next(list);
        AppSession.idleUntil(() -> order.getCurrentFragment(order) instanceof FragmentNaglowek);
        pause();
        // The menu item is clicked on the screen's shadow rather than through menu, so the pause
        // above is needed for Debounce.
        shadowOf(order).clickMenuItem(R.id.action_next_step);
        AppSession.idleUntil(() -> order.getCurrentFragment(order) instanceof FragmentPozycje);
        // ZK 2/2026: 2 pots, 1 pan, 12 bottles of water
        for (String code : Collections.nCopies(12, "5901234561754")) {
            // Each code is processed before the next one is read, so the quantities add up one
            // scan at a time.
            order.onReceiveBarcode(code);
            AppSession.idle();
        }
        for (String code : List.of("5901234560702", "5901234560702", "5901234560849")) {
            order.onReceiveBarcode(code);
            AppSession.idle();
        }
        // After the last code the document counts as picked, and a dialog announces it.
        assertTrue(order.getDocument().isPickingFinished());
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // picking finished
        pause();
        shadowOf(order).clickMenuItem(R.id.action_save);
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(android.R.id.button2) != null);
        // button2 is the negative button: the order is saved but not sent here, so it is sent
        // later from the list.
        AppSession.shownDialog().findViewById(android.R.id.button2).performClick(); // send it: no
        AppSession.idle();

        menu(list, R.id.action_zaznacz_wiele);
        menu(list, R.id.action_zaznacz_wszystkie);
        // Both orders are sent together: ZK 1/2026, left unfinished, and the picked ZK 2/2026.
        menu(list, R.id.action_wyslij_zaznaczone);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        ((android.app.AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(R.id.LV_Statusy) != null);

        ListView statuses = AppSession.shownDialog().findViewById(R.id.LV_Statusy);
        View refused = statuses.getAdapter().getView(0, null, statuses);
        // The refused document is the first row of the status list.
        assertEquals("ZK 1/2026", ((TextView) refused.findViewById(R.id.LI_dokument_nazwa)).getText().toString());
        assertEquals("Brak uprawnienia do wysyłki nieukończonej kompletacji",
                ((TextView) refused.findViewById(R.id.LI_status_info)).getText().toString());
        // The unfinished order keeps its place unflagged, and the picked one is flagged as sent.
        assertEquals(List.of(false, true), list.mDataList.stream().map(AbsDocument::hasDeletionFlag).collect(Collectors.toList()));
        // The third position of the sent order carries the 12 scanned bottles of water.
        assertEquals(12.0, document(102).getPozycje(2).getIloscTerm(), 0.0);
    }

    /** The document opened for a scanned article, restored after its process was killed, starts the program anew. */
    @Test
    public void documentOpenedForAScannedArticleRestoredAfterAKilledProcessRestartsTheProgram() throws Exception {
        ActivityDokumenty list = listWithBothOrders();
        list.onReceiveBarcode("5901234560702"); // Garnek stalowy 3 l, in ZK 2/2026 only
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(R.id.LV_Statusy) != null);
        pause();
        shadowOf((ListView) AppSession.shownDialog().findViewById(R.id.LV_Statusy)).performItemClick(0);
        // Built straight from the started intent rather than through mSession.next, so the test
        // keeps the controller to save its state.
        ActivityController<ActivityDokument> screen = Robolectric.buildActivity(ActivityDokument.class,
                shadowOf(list).getNextStartedActivity()).setup();
        AppSession.idleUntil(() -> screen.get().getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentPozycje);

        Bundle state = new Bundle();
        // Pause, save, stop, destroy: the order Android follows for a screen left in the
        // background.
        screen.pause().saveInstanceState(state).stop().destroy();
        XmagApp.sAppWasKilled = true; // Android killed the process in the background: its statics start anew
        // and, when the user comes back, makes the screen anew from its saved state (position list included)
        ActivityDokument restored = Robolectric.buildActivity(ActivityDokument.class, screen.getIntent()).create(state).get();
        // Lets the work that create posted run before the checks.
        AppSession.idle();
        assertTrue(restored.isFinishing());
        // The restored screen finishes at once and starts the main menu instead of showing the
        // document.
        assertEquals(ActivityMenuMain.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the user's steps

    /** Asks for documents of 14-31.12.2026 of the status at the given place in the server's list. */
    private void criteriaWithStatus(ActivityDokumenty list, int status) {
        menu(list, R.id.action_download_document);
        // Waits until the criteria dialog with its status field is shown.
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(R.id.tv_status_dok) != null);
        AlertDialog criteria = (AlertDialog) AppSession.shownDialog();
        pickDate(criteria, R.id.tv_data_od, 14);
        pickDate(criteria, R.id.tv_data_do, 31);
        criteria.findViewById(R.id.tv_status_dok).performClick();
        AlertDialog statuses = (AlertDialog) AppSession.shownDialog();
        // The status is chosen by its position in the server's list, not by its text.
        shadowOf(statuses.getListView()).performItemClick(status);
        statuses.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        // The criteria are confirmed only after the status dialog is closed and its choice is
        // applied.
        criteria.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A day of December 2026 chosen in the criteria's date picker. */
    private static void pickDate(AlertDialog criteria, int field, int day) {
        criteria.findViewById(field).performClick();
        AlertDialog date = (AlertDialog) AppSession.shownDialog();
        // DatePicker months count from 0, so 11 is December.
        first(date.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 11, day);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
    }

    private Activity openMenu(int menuText) {
        ActivityMenuMain main = mSession.menu();
        pause();
        AppSession.button(main.findViewById(android.R.id.content), main.getString(menuText)).performClick();
        // mSession.next builds the screen that the main menu started.
        Activity menu = mSession.next(main);
        // drops what the screen started on its own (the battery optimization request)
        while (shadowOf(menu).getNextStartedActivity() != null) {
        }
        return menu;
    }

    /** The count the sales menu shows for a document type when it is opened. */
    private static String salesMenuCount(String type) {
        // A new menu is built on each call, so its count is read fresh.
        Activity menu = Robolectric.buildActivity(ActivityMenuSprzedaz.class).setup().get();
        // The count is the text of bt_2 in the same row as the type's create button; openList
        // clicks that same bt_2 to open the list.
        return ((Button) ((ViewGroup) entry(menu, type).getParent()).findViewById(R.id.bt_2)).getText().toString();
    }

    /** The create button of a document type in a document type menu. */
    private static Button entry(Activity menu, String type) {
        return AppSession.button(menu.findViewById(R.id.menu_entry_container), type);
    }

    private ActivityDokumenty openList(String company, String user, String password, int menuText, String type) throws Exception {
        mSession = AppSession.start().login(company, user, password);
        Activity menu = openMenu(menuText);
        pause();
        ((ViewGroup) entry(menu, type).getParent()).findViewById(R.id.bt_2).performClick();
        // The list screen is the activity that the menu's bt_2 started.
        return mSession.next(menu);
    }

    /** DEMO's sales orders list with both offered ZK documents downloaded. */
    private ActivityDokumenty listWithBothOrders() throws Exception {
        return listWithBothOrders("admin", "admin");
    }

    private ActivityDokumenty listWithBothOrders(String user, String password) throws Exception {
        // A user and password are passed so the refusal test can use a user with fewer rights.
        ActivityDokumenty list = openList("DEMO", user, password, R.string.menu_sales, "Zamówienie od klienta");
        download(list, "ZK");
        AlertDialog select = (AlertDialog) AppSession.shownDialog();
        ((CheckBox) select.findViewById(R.id.cb_select_all)).setChecked(true);
        // With select-all checked, both offered orders are saved, and the wait below counts them.
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> list.mDataList.size() == 2);
        return list;
    }

    private void download(ActivityDokumenty list, String name) {
        menu(list, R.id.action_download_document);
        AlertDialog criteria = (AlertDialog) AppSession.shownDialog();
        ((EditText) criteria.findViewById(R.id.et_document_name)).setText(name);
        criteria.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the selection dialog of the found documents before the caller picks rows.
        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog
                && AppSession.shownDialog().findViewById(R.id.LV_Statusy) != null);
    }

    private static void menu(Activity activity, int id) {
        pause();
        // The menu item is sent straight to onOptionsItemSelected, so the action runs even when
        // the item is not in the inflated menu.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        AppSession.idle();
    }

    /**
     * Returns the first stub-store document with that server ID, or null when there is none.
     */
    private Dokument document(int id) {
        return mSession.server().store().getDocuments().stream().map(d -> d.dokument)
                .filter(d -> d.getIdDokumentu() == id).findFirst().orElse(null);
    }

    /** Clicks closer than 400 ms apart are dropped by Debounce. */
    private static void pause() {
        try {
            // 450 ms exceeds Debounce's 400 ms window with some margin.
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in pre-order: returns the view itself if it matches, else the first
     * matching descendant, or null.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
