/*
 * Drives the partner screens end to end through a logged-in AppSession against its test server:
 * openPartners logs in, runs the search and keeps the partners activity in mScreen, which the
 * list, row and form helpers then read through the fragment currently on top. Each test checks an
 * outcome in one or more places: the list, a field error, a dialog or toast, the server's store,
 * or the local SQLite tables. Most taps wait out the 400 ms debounce before clicking, and the
 * session is closed after each test.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.KontrahentDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartner;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentPartners;
import pl.zennonex.xmag.AppSession;

/** Partners from the main menu: search, list, details, create, delete, as the user's rights allow. */
@RunWith(RobolectricTestRunner.class)
public class PartnersJobTest {
    private AppSession mSession;
    private ActivityPartners mScreen;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** Logs in, taps Partners in the main menu and searches for the phrase. */
    private void openPartners(String user, String password, String phrase) throws Exception {
        // Any failure to reach the main menu here makes the whole test fail before the partner
        // screens are reached.
        mSession = AppSession.start().login("DEMO", user, password);
        ActivityMenuMain menu = mSession.menu();
        // Robolectric's getNextStartedActivity removes each intent it returns, so the loop empties
        // the queue of intents started at login and ends when it returns null.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // the battery and permission screens asked for at login
        }
        tap(AppSession.button(menu.findViewById(android.R.id.content), menu.getString(R.string.menu_partners)));
        // The Partners button opens a search dialog rather than the list, and the phrase typed
        // here filters which partners the list then holds.
        AlertDialog search = (AlertDialog) AppSession.shownDialog();
        ((EditText) search.findViewById(R.id.ET_Phrase)).setText(phrase);
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();
        // The search's positive button is what starts the partners activity, so it is taken only
        // after the click and an idle.
        mScreen = mSession.next(menu);
    }

    /** A tap after the program's 400 ms debounce window. */
    private static void tap(View view) throws InterruptedException {
        // Sleeping 450 ms rather than exactly 400 ms leaves a margin, so the click cannot land
        // inside the debounce window of the previous tap.
        Thread.sleep(450);
        view.performClick();
        AppSession.idle();
    }

    private Fragment current() {
        // The result changes as the screen moves between list and form, so callers ask again after
        // every step rather than keeping a reference.
        return mScreen.getCurrentFragment(mScreen);
    }

    private ListView list() {
        // The cast throws ClassCastException while a form is on top, so list() and rowOf() are
        // only called once the list is showing.
        return ((FragmentPartners) current()).getListView();
    }

    private int rowOf(String symbol) {
        // A linear scan that fetches the list again on each pass and returns -1 when no row has
        // the symbol; for example, with rows HURTEX and NOWAK2, rowOf("NOWAK2") is 1.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (symbol.equals(((Kontrahent) list().getAdapter().getItem(i)).mSymbol)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the add button of the list, fills the form and taps Save. */
    private void createPartner(String symbol, String name) throws InterruptedException {
        // An empty NIP is typed, so a partner with no tax number is saved.
        createPartner(symbol, name, "");
    }

    private void createPartner(String symbol, String name, String nip) throws InterruptedException {
        tap(current().getView().findViewById(R.id.fab_add));
        View form = current().getView();
        ((EditText) form.findViewById(R.id.et_partner_symbol)).setText(symbol);
        ((EditText) form.findViewById(R.id.et_partner_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_partner_nip)).setText(nip);
        // The save menu item is debounced like a tap, and the sleep clears the window left by the
        // add button.
        Thread.sleep(450);
        shadowOf(mScreen).clickMenuItem(R.id.action_save);
    }

    /** A partner created on the phone is on the server and in the list. */
    @Test
    public void partnerCreatedOnThePhoneIsOnTheServerAndInTheList() throws Exception {
        openPartners("admin", "admin", "");
        assertTrue(rowOf("HURTEX") >= 0);

        // Lower case is typed on purpose; the list and the server are then searched for "NOWAK2".
        createPartner("nowak2", "Nowak i Syn"); // the form writes symbols in capitals

        // Saving runs in the background, so the wait ends only when the screen is back on the list
        // and the new row is there.
        AppSession.idleUntil(() -> current() instanceof FragmentPartners && rowOf("NOWAK2") >= 0);
        // The local row's mIdSgt is the id the server gave, so a match by id and fields shows the
        // same partner on both sides.
        int id = ((Kontrahent) list().getAdapter().getItem(rowOf("NOWAK2"))).mIdSgt;
        assertTrue(mSession.server().store().getPartners().stream()
                .anyMatch(k -> k.getId() == id && k.getSymbol().equals("NOWAK2") && k.getNazwa().equals("Nowak i Syn")));
        assertEquals(mScreen.getString(R.string.partner_created), ShadowToast.getTextOfLatestToast());
    }

    /** A symbol another partner has is refused on the symbol field, and nothing is sent. */
    @Test
    public void symbolConflictIsShownOnTheSymbolField() throws Exception {
        openPartners("admin", "admin", "");
        // The server's count is taken before the save, so an equal count afterwards shows nothing
        // was created.
        int onServer = mSession.server().store().getPartners().size();

        createPartner("HURTEX", "Inna hurtownia");

        EditText symbol = current().getView().findViewById(R.id.et_partner_symbol);
        AppSession.idleUntil(() -> symbol.getError() != null);
        assertEquals(mScreen.getString(R.string.partner_symbol_conflict), symbol.getError().toString());
        assertTrue(current() instanceof FragmentPartner);
        // The form stays open and the server's partner count is unchanged.
        assertEquals(onServer, mSession.server().store().getPartners().size());
    }

    /** A NIP another partner has is refused on the NIP field; the next partner's form shows no error. */
    @Test
    public void taxNumberConflictStaysOnItsOwnForm() throws Exception {
        openPartners("admin", "admin", "");
        createPartner("NOWY", "Nowy klient", "5260250995"); // HURTEX's NIP
        EditText nip = current().getView().findViewById(R.id.et_partner_nip);
        AppSession.idleUntil(() -> nip.getError() != null);
        assertEquals(mScreen.getString(R.string.partner_taxnumber_conflict), nip.getError().toString());

        // Going back from the refused form to the list puts the next add on a fresh form.
        mScreen.getFragmentManager().popBackStackImmediate();
        AppSession.idle();
        tap(current().getView().findViewById(R.id.fab_add));

        // A null error shows the NIP conflict of the previous form was not carried over to the new
        // one.
        assertNull(((EditText) current().getView().findViewById(R.id.et_partner_nip)).getError());
    }

    /** Another phone of the company creates a partner on the server meanwhile. */
    private void createOnServer(String symbol) {
        mSession.server().store().change("kontrahent|50|" + symbol + "|" + symbol + "||0|||");
    }

    /** The server's refusal of a partner saved online is shown to the user, and the form stays. */
    @Test
    public void serverRefusalOfASavedPartnerIsShown() throws Exception {
        openPartners("admin", "admin", "");
        // The server gets the symbol before the phone saves it, so the refusal comes from the
        // server and not from a local check.
        createOnServer("ZDALNY");

        createPartner("ZDALNY", "Klient z telefonu");

        // The wait needs a dialog whose message view exists, since another dialog without one may
        // be shown first.
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(android.R.id.message) != null);
        String message = ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(mScreen.getString(R.string.sgt_err_20_partner_creation_symbol_occupied)));
        assertTrue(current() instanceof FragmentPartner);
    }

    /** A partner created offline whose symbol the server got meanwhile is refused at the next login, and the result is listed. */
    @Test
    public void offlinePartnerInConflictIsListedAtLogin() throws Exception {
        openPartners("admin", "admin", "");
        // Tapping the online switch disconnects, so the partner below is saved only locally.
        tap(mScreen.getOnlineSwitch());
        AppSession.idleUntil(() -> SocketSingleton.getConnectionStatus() == ConnectionStatus.DISCONNECTED);
        createPartner("ZDALNY", "Klient offline");
        AppSession.idleUntil(() -> current() instanceof FragmentPartners && rowOf("ZDALNY") >= 0);
        // The conflict is created on the server only after the offline save, so the phone cannot
        // see it until it reconnects.
        createOnServer("ZDALNY");

        tap(mScreen.getOnlineSwitch());
        // Connecting again syncs the offline partner; the wait ends only on the conflict dialog
        // with its message and a positive button.
        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog
                && ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && mScreen.getString(R.string.offline_partners_conflict).contentEquals(
                        ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText()));
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();

        View result = AppSession.shownDialog().findViewById(R.id.LV_Statusy);
        // The first row of the result list is built straight from its adapter, so it can be read
        // without laying the dialog out.
        View row = ((ListView) result).getAdapter().getView(0, null, (ListView) result);
        assertEquals("ZDALNY", ((TextView) row.findViewById(R.id.LI_dokument_nazwa)).getText().toString());
        assertEquals(mScreen.getString(R.string.sgt_err_20_partner_creation_symbol_occupied),
                ((TextView) row.findViewById(R.id.LI_status_info)).getText().toString());
        // A negative mIdSgt marks a partner the server never accepted, so the refused partner
        // stays local only.
        assertTrue(new KontrahentDao().findBySymbol("ZDALNY", DbHelperSingleton.getInstance().getReadableDatabase()).mIdSgt < 0);
    }

    /** A partner created offline that a document uses is not deleted. */
    @Test
    public void deleteIsRefusedWhileADocumentUsesThePartner() throws Exception {
        openPartners("admin", "admin", "");
        tap(mScreen.getOnlineSwitch());
        AppSession.idleUntil(() -> SocketSingleton.getConnectionStatus() == ConnectionStatus.DISCONNECTED);
        createPartner("OFFLINE1", "Klient offline");
        AppSession.idleUntil(() -> current() instanceof FragmentPartners && rowOf("OFFLINE1") >= 0);
        Kontrahent partner = (Kontrahent) list().getAdapter().getItem(rowOf("OFFLINE1"));
        // Partners saved offline get a negative id until the server accepts them, which the fake
        // invoice below refers to.
        assertTrue(partner.mIdSgt < 0);
        // an invoice written offline for this partner
        SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
        ContentValues doc = new ContentValues();
        // The invoice row is written straight into the local table, so the refusal depends on the
        // database link alone and not on a screen.
        doc.put("dok_typ", -2);
        doc.put("dok_id", -1);
        doc.put("dok_nazwa", "FS 1/offline");
        doc.put("dok_mag_id", 1);
        doc.put("dok_kontrahent_id", partner.mIdSgt);
        doc.put("dok_data_wystawienia", 0);
        doc.put("dok_uzytkownik", "admin");
        db.insertOrThrow("dokumenty", null, doc);

        Thread.sleep(450);
        // The item click opens the partner's form, whose menu holds the delete action.
        list().performItemClick(null, rowOf("OFFLINE1"), 0);
        AppSession.idle();
        Thread.sleep(450);
        shadowOf(mScreen).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) AppSession.shownDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait compares with the confirm dialog, because that dialog can still be the one
        // shown right after its click.
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog() != confirm);
        TextView message = AppSession.shownDialog().findViewById(android.R.id.message);
        assertEquals(mScreen.getString(R.string.partner_already_exists_in_doc, "FS 1/offline"), message.getText().toString());
        // After the refusal the partner can still be found by its id in the local table.
        assertNotNull(new KontrahentDao().findByIdSgt(partner.mIdSgt, db));
    }

    /** A user without the right to view partners sees the list but cannot open a partner. */
    @Test
    public void userWithoutTheRightToViewCannotOpenAPartner() throws Exception {
        openPartners("kasjer", "kasjer", "hurt");
        // The phrase "hurt" leaves exactly one row, HURTEX, at position 0.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(0, rowOf("HURTEX"));

        Thread.sleep(450);
        list().performItemClick(null, 0, 0);
        AppSession.idle();

        // The list stays on top after the item click, so no partner form was opened.
        assertTrue(current() instanceof FragmentPartners);
        assertEquals(mScreen.getString(R.string.permission_denied_view_partner), ShadowToast.getTextOfLatestToast());
        tap(current().getView().findViewById(R.id.fab_add));
        assertEquals(mScreen.getString(R.string.permission_denied_create_partner), ShadowToast.getTextOfLatestToast());
        // Neither the refused open nor the refused add left a dialog on the screen.
        assertNull(AppSession.shownDialog());
    }
}
