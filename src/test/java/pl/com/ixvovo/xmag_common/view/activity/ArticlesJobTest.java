/*
 * Robolectric tests of the price checker screen, ActivityCenowka, opened from the main menu of an
 * AppSession logged in to DEMO. Each test logs in, mostly through start, then finds an article by
 * typing a code (find) or by onReceiveBarcode. It then drives the fragments for the article form,
 * its extra codes and units, the list and the search screen. Results are checked in the session's
 * server store or in the local SQLite database. openPriceChecker, pause, tap, menu and find are
 * static because ArticlePicturesJobTest uses them too; tap and menu call pause first, so each
 * action gets past the tap guard.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dao.TowarDao;
import pl.com.ixvovo.xmag_common.dataobject.db.Towar;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.protobuf.TowaryProto;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentJmDodatkowe;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowar;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentTowary;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWielokody;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWyszukiwarka;
import pl.zennonex.xmag.AppSession;

/** The price checker: find, view, edit, create and delete articles. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesJobTest {
    /**
     * Set by start or directly in a test; tearDown closes it only when set.
     */
    private AppSession mSession;
    private ActivityCenowka mScreen;

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** Opens the price checker from the main menu of a logged-in session. */
    static ActivityCenowka openPriceChecker(AppSession session) {
        ActivityMenuMain menu = session.menu();
        // The button is found by its menu_price_checker label within the menu's content view, and
        // session.next is handed the menu to get the screen opened from it.
        tap(AppSession.button(menu.findViewById(android.R.id.content), menu.getString(R.string.menu_price_checker)));
        return session.next(menu);
    }

    /** Lets the program's 400 ms guard against double taps (Debounce) pass, as a user's next tap does. */
    static void pause() {
        try {
            // The real sleep covers a guard that reads wall-clock time, and idleFor moves the
            // paused main looper by the same 450 ms so that delayed tasks come due too.
            Thread.sleep(450);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting the next tap come too early.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
    }

    static void tap(View view) {
        pause();
        view.performClick();
    }

    /** Chooses an item of the screen's options menu. */
    static void menu(ActivityCenowka screen, int id) {
        pause();
        // The menu item is chosen through the activity's shadow, after the same pause a tap gets.
        shadowOf(screen).clickMenuItem(id);
    }

    private void start(String user, String password) throws Exception {
        mSession = AppSession.start().login("DEMO", user, password);
        mScreen = openPriceChecker(mSession);
    }

    private Fragment current() {
        return mScreen.getCurrentFragment(mScreen);
    }

    /** Types a code into a fresh price checker screen and confirms it; returns whether an article was found. */
    static boolean find(ActivityCenowka screen, String code) {
        // The edit button is fetched before the search: if it becomes visible the article was
        // found, and a toast means it was not.
        View edit = screen.findViewById(R.id.fab_edit_article);
        // Clearing old toasts keeps a toast from an earlier search from ending the wait at once.
        ShadowToast.reset();
        EditText barcode = screen.findViewById(R.id.ET_Barcode);
        barcode.setText(code);
        // IME_ACTION_DONE starts the search as the keyboard's Done key would.
        barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > 0);
        // Only the button's visibility decides the result; a not-found search leaves it hidden and
        // returns false.
        return edit.getVisibility() == View.VISIBLE;
    }

    /** The article form's text field in the given row (0 name, 1 symbol, 2 EAN). */
    private EditText field(int row) {
        ViewGroup rows = current().getView().findViewById(R.id.LV_Wlasciwosci);
        // getChildAt returns null for a row past the last child, so an index beyond the form fails
        // with a NullPointerException.
        return rows.getChildAt(row).findViewById(R.id.ET_WartoscWlasciwosci);
    }

    /** The article form's text field that shows the given text. */
    private EditText fieldShowing(String text) {
        ViewGroup rows = current().getView().findViewById(R.id.LV_Wlasciwosci);
        for (int row = 0; row < rows.getChildCount(); row++) {
            EditText field = rows.getChildAt(row).findViewById(R.id.ET_WartoscWlasciwosci);
            // Rows without a value field are skipped by the null check; contentEquals compares the
            // shown CharSequence without converting it.
            if (field != null && text.contentEquals(field.getText())) {
                return field;
            }
        }
        // Failing here keeps a changed form layout from leading the test to edit the wrong field.
        throw new AssertionError("no field shows " + text);
    }

    /**
     * Back to the previous screen of the price checker, as Android's Activity.onBackPressed pops
     * the fragment back stack (Robolectric's shadow of it only finishes the activity).
     */
    private void back() {
        mScreen.getFragmentManager().popBackStackImmediate();
        // Pending main-thread work runs before the next lookup through current().
        AppSession.idle();
    }

    private void openArticleForm() {
        tap(mScreen.findViewById(R.id.fab_edit_article));
        // The form replaces the fragment later, so callers read fields only once FragmentTowar is
        // current.
        AppSession.idleUntil(() -> current() instanceof FragmentTowar);
    }

    /** A scanned code finds the article, which is edited (name, an extra code, an extra unit) and saved: the server holds the change. */
    @Test
    public void scannedArticleIsEditedAndSavedOnTheServer() throws Exception {
        start("admin", "admin");

        // Scanner entry point, unlike find, which types the code; a visible edit button then marks
        // the article as found.
        mScreen.onReceiveBarcode("5901234560078");
        View edit = mScreen.findViewById(R.id.fab_edit_article);
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE);
        openArticleForm();
        assertEquals("Kubek ceramiczny biały", field(0).getText().toString());
        field(0).setText("Kubek ceramiczny ecru");
        // The price row has no fixed index, so it is found by its current value 12.50; the server
        // later holds 19.99 as cena1.
        fieldShowing("12.50").setText("19.99");
        AppSession.button(current().getView(), mScreen.getString(R.string.extra_codes)).performClick();
        AppSession.idleUntil(() -> current() instanceof FragmentWielokody);
        ListView codes = current().getView().findViewById(android.R.id.list);
        // The article already has one extra code, so after adding one the list counts 2 and the
        // new code is getWielokody(1) on the server.
        current().getView().findViewById(R.id.fab_add).performClick();
        AlertDialog dialog = (AlertDialog) AppSession.shownDialog();
        ((EditText) dialog.findViewById(R.id.ET_Ean)).setText("2000000000022");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> codes.getAdapter().getCount() == 2);
        // Back on the form, where the extra units button is.
        back();
        current().getView().findViewById(R.id.BT_JmDod).performClick();
        AppSession.idleUntil(() -> current() instanceof FragmentJmDodatkowe);
        // tap, unlike the plain performClick used for the first add button, waits out the tap
        // guard before clicking.
        tap(current().getView().findViewById(R.id.fab_add));
        dialog = (AlertDialog) AppSession.shownDialog();
        ((EditText) dialog.findViewById(R.id.ET_Name)).setText("karton");
        ((EditText) dialog.findViewById(R.id.ET_Quantity)).setText("24");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        back();
        // Saving returns to the search screen, which is awaited before the server store is read.
        menu(mScreen, R.id.action_save);

        AppSession.idleUntil(() -> current() instanceof FragmentWyszukiwarka);
        TowaryProto.Towary.Towar saved = mSession.server().store().getArticle(1);
        assertEquals("Kubek ceramiczny ecru", saved.getNazwa());
        assertEquals("5901234560078", saved.getEan());
        // Delta 0 compares exactly; the typed text 19.99 and the literal parse to the same double.
        assertEquals(19.99, saved.getCeny().getCena1(), 0);
        assertEquals("2000000000022", saved.getWielokody(1).getEan());
        assertEquals("karton", saved.getJmDodatkowe(0).getNazwa());
        assertEquals(24, saved.getJmDodatkowe(0).getPrzelicznik(), 0);
    }

    /** Articles listed by criteria: the list shows the matches and a tap opens the article. */
    @Test
    public void articlesListedByCriteriaOpenTheChosenOne() throws Exception {
        start("admin", "admin");

        menu(mScreen, R.id.action_display_articles);
        AlertDialog dialog = (AlertDialog) AppSession.shownDialog();
        ((EditText) dialog.findViewById(R.id.ET_Nazwa)).setText("Patelnia");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> current() instanceof FragmentTowary);
        ListView list = current().getView().findViewById(R.id.AL_listView);
        AppSession.idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(2, list.getAdapter().getCount());
        // The item click comes right after the list appears, so the tap guard is passed first.
        pause();
        shadowOf(list).performItemClick(1);
        AppSession.idleUntil(() -> current() instanceof FragmentTowar);
        // Row 1 of the form is the symbol; the second match carries PAT-28.
        assertEquals("PAT-28", field(1).getText().toString());
    }

    /** An unknown code is not found; the user creates the article for it and it gets the server's id. */
    @Test
    public void unknownCodeIsNotFoundAndBecomesANewArticle() throws Exception {
        start("admin", "admin");
        // The count taken before creating is the index at which the new article is expected in the
        // server's list.
        int count = mSession.server().store().getArticles().size();

        assertTrue(!find(mScreen, "5909990000017"));
        assertEquals(mScreen.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        // After a miss, fab_action opens a new article form with the scanned code already in the
        // EAN row.
        tap(mScreen.findViewById(R.id.fab_action));
        AppSession.idleUntil(() -> current() instanceof FragmentTowar);
        assertEquals("5909990000017", field(2).getText().toString());
        field(0).setText("Miska szklana");
        field(1).setText("MIS-01");
        menu(mScreen, R.id.action_save);

        AppSession.idleUntil(() -> current() instanceof FragmentWyszukiwarka);
        Towar created = new Towar(mSession.server().store().getArticles().get(count));
        assertEquals("5909990000017", created.mEan);
        assertEquals("MIS-01", created.mSymbol);
        // Found again afterwards, so the new article is searchable through the same code.
        assertTrue(find(mScreen, "5909990000017"));
    }

    /** With batches among the lookup fields, a delivery code found on the server shows the article of the batch picked. */
    @Test
    public void deliveryCodeFindsTheArticleThroughTheBatchPicked() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        // Written before openPriceChecker, so the screen opened next has ean, symbol and partia as
        // lookup fields.
        new DbSettingsProvider(mSession.menu(), DbHelperSingleton.getCurrentDbName()).getSharedPref().edit()
                .putString("scan_article_search_fields", "ean,symbol,partia").commit();
        mScreen = openPriceChecker(mSession);

        mScreen.onReceiveBarcode("KAW-2612B");
        // The wait holds out for a dialog that contains lv_pref_list, not just any shown dialog.
        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog
                && AppSession.shownDialog().findViewById(R.id.lv_pref_list) != null);
        ListView batches = AppSession.shownDialog().findViewById(R.id.lv_pref_list);
        // Exactly one entry offered for KAW-2612B; picking it opens that article.
        assertEquals(1, batches.getAdapter().getCount());
        shadowOf(batches).performItemClick(0);
        View edit = mScreen.findViewById(R.id.fab_edit_article);
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE);

        // The name may sit in any view of the article screen, so the whole tree is searched.
        assertTrue(shows(current().getView(), "Kawa mielona 250 g"));
    }

    /**
     * Depth-first over the view tree: true at the first TextView, EditText included, whose text
     * equals text exactly; otherwise false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An EAN that another article holds is refused on the form and nothing is sent. */
    @Test
    public void codeOfAnotherArticleIsRefused() throws Exception {
        start("admin", "admin");
        // KUB-01 is found as a symbol; per the last check it is the article whose EAN is
        // 5901234560078.
        assertTrue(find(mScreen, "KUB-01"));
        openArticleForm();

        field(2).setText("5901234560146");
        menu(mScreen, R.id.action_save);
        // The refusal appears as an error on the EAN field, with the other article's symbol in its
        // text.
        AppSession.idleUntil(() -> field(2).getError() != null);

        assertEquals(mScreen.getString(R.string.given_ean_is_already_used_by_another_article, "KUB-02"), field(2).getError().toString());
        // The server copy keeps its old EAN, so nothing was sent.
        assertEquals("5901234560078", mSession.server().store().getArticle(1).getEan());
    }

    /** An article made on the phone cannot be deleted while a document holds it. */
    @Test
    public void deleteIsRefusedWhileADocumentUsesTheArticle() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        // The article and a document that uses it go straight into the local database before the
        // screen opens.
        SQLiteDatabase db = DbHelperSingleton.getInstance().getWritableDatabase();
        Towar local = new Towar("2000000000992", "Towar lokalny");
        local.mSymbol = "LOK-1";
        local.mJmPodst = "szt";
        // The position row below refers to local.mIdTowaru as it stands after Save.
        new TowarDao().Save(local, db, true);
        ContentValues doc = new ContentValues();
        // The type and id pair, -2 and -1, is repeated in the position's dokpoz_dokument_typ and
        // dokpoz_dokument_id, which ties the position to this document.
        doc.put("dok_typ", -2);
        doc.put("dok_id", -1);
        doc.put("dok_nazwa", "FS 1/2026");
        doc.put("dok_mag_id", 1);
        doc.put("dok_data_wystawienia", 0);
        doc.put("dok_uzytkownik", "admin");
        db.insertOrThrow("dokumenty", null, doc);
        ContentValues position = new ContentValues();
        position.put("dokpoz_dokument_typ", -2);
        position.put("dokpoz_dokument_id", -1);
        position.put("dokpoz_towar_id", local.mIdTowaru);
        position.put("dokpoz_jm_sgt", "szt");
        db.insertOrThrow("pozycje", null, position);
        mScreen = openPriceChecker(mSession);

        assertTrue(find(mScreen, "2000000000992"));
        openArticleForm();
        menu(mScreen, R.id.action_delete);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idleUntil(() -> AppSession.shownDialog() != null
                && AppSession.shownDialog().findViewById(android.R.id.message) != null);

        String message = ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(mScreen.getString(R.string.article_already_exists_in_doc, "FS 1/2026"), message);
        // The article is still in the local database, so the delete was refused there as well.
        assertTrue(new TowarDao().FindByIdSgt(local.mIdTowaru, false, 0, db) != null);
    }

    /** A user without the right to create articles gets no new article for an unknown code. */
    @Test
    public void userWithoutTheRightCannotCreateAnArticle() throws Exception {
        start("magazynier", "1234");

        // A miss, then fab_action as in the creation test; here the toast refuses, and the search
        // screen stays.
        assertTrue(!find(mScreen, "5909990000024"));
        tap(mScreen.findViewById(R.id.fab_action));
        AppSession.idle();

        assertEquals(mScreen.getString(R.string.permission_denied_create_article), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof FragmentWyszukiwarka);
        // No article with this EAN reached the server.
        assertNull(mSession.server().store().getArticles().stream().filter(t -> t.getEan().equals("5909990000024")).findFirst().orElse(null));
    }
}
