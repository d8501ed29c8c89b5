/*
 * Robolectric tests drive the settings activity through AppSession and check which preference page
 * opens, what a server preset stores, and that an exported database imports back. The tests click
 * headers in the header list, fire preference click listeners directly, and answer the document
 * picker that the activity started with a stubbed result. The helpers find a header by list
 * position, find the database page among the shown fragments, and search the view tree for a
 * button by its label. Tests that log in keep their session in mSession so that tearDown closes
 * it. Resumed records the last resumed activity in mResumed, because reloading after the preset
 * replaces the settings activity with a new instance.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.model.CommonSettingsProvider;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.model.DbSettingsProvider;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentAdminSettings;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentDatabase;
import pl.com.ixvovo.xmag_common.view.fragment.prefs.PrefsFragmentIntentScanner;
import pl.zennonex.xmag.AppSession;
import pl.zennonex.xmag.StartProgram;

/** The settings screen: a preset from the server, the database page, export and import of a database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Positions in the screen's header list, read by header() and passed to onHeaderClick; they
     * hold only while the screen builds its headers in the same order.
     */
    private static final int ARTICLES = 4;
    private static final int DATABASE = 7;
    /**
     * Set only by tests that start an AppSession; the other tests leave it null.
     */
    private AppSession mSession;
    /**
     * Written by the Resumed callbacks, so it names whichever activity resumed last.
     */
    private Activity mResumed;

    @After
    public void tearDown() throws Exception {
        // JUnit creates a fresh instance for each test, so this is null for tests that never
        // logged in.
        if (mSession != null) {
            mSession.close();
        }
    }

    /**
     * The admin downloads the "Sklep" preset, which sets what it names; then opens the database
     * page (which logs out first), exports the company's database and imports it back; the
     * price checker still finds a scanned code.
     */
    @Test
    public void presetIsAppliedAndExportedDatabaseImportsBack() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mSession.menu().openActivitySettings(null);
        ActivitySettings settings = mSession.next(mSession.menu());
        // Registered before the preset reload so that the new settings instance is captured when
        // it resumes.
        settings.getApplication().registerActivityLifecycleCallbacks(new Resumed());
        // Taken while logged in and used below to open the company-level settings that the preset
        // wrote.
        String dbName = DbHelperSingleton.getCurrentDbName();

        // findButton returns null when no button carries this label, so a missing button fails
        // here with a NullPointerException.
        findButton(settings.getWindow().getDecorView(), settings.getString(R.string.donload_preset)).performClick();
        // The preset list loads asynchronously; the wait ends once an AlertDialog holding the
        // spPreset spinner is shown.
        AppSession.idleUntil(() -> AppSession.shownDialog() instanceof AlertDialog
                && AppSession.shownDialog().findViewById(R.id.spPreset) != null);
        AlertDialog presets = (AlertDialog) AppSession.shownDialog();
        ((Spinner) presets.findViewById(R.id.spPreset)).setSelection(1);
        presets.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the result dialog whose message equals preset_loaded_successfully, so the
        // checks below see the stored values.
        AppSession.idleUntil(() -> AppSession.shownDialog() != null && AppSession.shownDialog().findViewById(android.R.id.message) != null
                && settings.getString(R.string.preset_loaded_successfully).equals(
                ((TextView) AppSession.shownDialog().findViewById(android.R.id.message)).getText().toString()));

        // These keys are read from the per-database provider; the vibration flag below comes from
        // the device-wide CommonSettingsProvider.
        DbSettingsProvider db = new DbSettingsProvider(settings, dbName);
        assertEquals("300", db.getString("pref_printer_resolution", ""));
        assertTrue(db.getBoolean("pref_merge_articles", false));
        assertFalse(db.getBoolean("pref_warn_stock_balance", true));
        assertEquals("ean", db.getString("scan_article_search_fields", ""));
        assertTrue(new CommonSettingsProvider(settings).getBoolean("pref_vibrations_enabled", false));
        // OK reloads the screen with the preset applied.
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued work so that the old screen is destroyed and its replacement is resumed
        // and recorded in mResumed.
        AppSession.idle();
        assertTrue(settings.isDestroyed());
        // The cast fails if any activity other than a settings screen resumed last.
        ActivitySettings screen = (ActivitySettings) mResumed;

        // While online the database page is locked: the click logs out, the page opens after it.
        screen.onHeaderClick(header(screen, DATABASE), DATABASE);
        // The flag shows that the page is waiting for the logout to finish before it opens.
        assertTrue(screen.mDataBaseFragmentPressed);
        // The page appears only after the logout completes; databasePage returns null until then.
        AppSession.idleUntil(() -> databasePage(screen) != null);
        assertEquals(ConnectionStatus.DISCONNECTED, SocketSingleton.getConnectionStatus());
        PrefsFragmentDatabase page = databasePage(screen);
        // Row count of towary before the export; it must match again after the import.
        long articles = DatabaseUtils.queryNumEntries(DbHelperSingleton.getInstance().getReadableDatabase(), "towary");

        // The picker's answer points at this file, so the export is written here.
        File file = File.createTempFile("export", ".db");
        file.deleteOnExit();
        Uri uri = Uri.fromFile(file);
        // click() calls the preference's listener directly and then idles.
        click(page, "export_database");
        ListView entities = AppSession.shownDialog().findViewById(R.id.lvObiects);
        // Chooses the first entity in the export dialog's list.
        entities.performItemClick(null, 0, 0);
        // The stream supplier must be registered before answer(), because the activity writes as
        // soon as it receives the result.
        shadowOf(screen.getContentResolver()).registerOutputStreamSupplier(uri, () -> open(() -> new FileOutputStream(file)));
        // answer() first checks that the activity asked to create a document, then returns
        // RESULT_OK with the file's URI.
        answer(screen, Intent.ACTION_CREATE_DOCUMENT, uri);
        assertTrue(file.length() > 0);

        // Emptying the table means the count after the import can only match if the import
        // restored the rows.
        DbHelperSingleton.getInstance().getWritableDatabase().delete("towary", null, null);
        click(page, "import_database");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> open(() -> new FileInputStream(file)));
        answer(screen, Intent.ACTION_OPEN_DOCUMENT, uri);
        ((AlertDialog) AppSession.shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSession.idle();

        // The toast text and the restored row count together show that the import completed.
        assertEquals(screen.getString(R.string.database_imported), ShadowToast.getTextOfLatestToast());
        assertEquals(articles, DatabaseUtils.queryNumEntries(DbHelperSingleton.getInstance().getReadableDatabase(), "towary"));
        // the preset's reader settings keep a scanned code whole: the price checker finds it
        ActivityCenowka checker = ArticlesJobTest.openPriceChecker(mSession);
        // Clears earlier toasts so that shownToastCount below counts only toasts caused by this
        // scan.
        ShadowToast.reset();
        checker.onReceiveBarcode("5901234560078");
        View edit = checker.findViewById(R.id.fab_edit_article);
        // Stops on either outcome, the edit button shown or a toast; the assertion then tells
        // which one happened.
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > 0);
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    /**
     * The server's document types leave the articles page without the price for documents; the
     * user leaves the screen and comes back, and the page is shown again.
     */
    @Test
    public void articlesPageWithoutPriceForDocumentsSurvivesComingBack() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mSession.menu().openActivitySettings(null);
        // Takes the intent instead of letting AppSession move on, so the test holds the controller
        // and can drive the lifecycle.
        Intent intent = shadowOf(mSession.menu()).getNextStartedActivity();
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class, intent).setup();
        ActivitySettings settings = controller.get();
        settings.onHeaderClick(header(settings, ARTICLES), ARTICLES);
        AppSession.idle();
        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        // The page is checked right after it opens and again after the lifecycle round trip.
        assertNull(page.findPreference("pref_price_for_documents"));

        // Runs a full pause, stop, restart and resume cycle on the same activity instance.
        controller.pause().stop().restart().start().resume();
        AppSession.idle();

        // page was taken before the cycle, so this shows that the same fragment instance is kept
        // and still lacks the preference.
        assertTrue(page.isResumed());
        assertNull(page.findPreference("pref_price_for_documents"));
    }

    /** Offline the database page opens at once, with no logout asked. */
    @Test
    public void offlineTheDatabasePageOpensAtOnce() throws Exception {
        ActivitySettings settings = openSettingsWithoutLogin();

        settings.onHeaderClick(header(settings, DATABASE), DATABASE);
        AppSession.idle();

        // Offline there is nothing to log out of, so the waiting flag stays false and the page is
        // already shown.
        assertFalse(settings.mDataBaseFragmentPressed);
        assertNotNull(databasePage(settings));
    }

    /** The reader page leads to the settings of a scanner that sends its codes as intents. */
    @Test
    public void intentScannerSettingsOpenFromTheReaderPage() throws Exception {
        ActivitySettings settings = openSettingsWithoutLogin();
        // The header at position 2 is used as the reader page.
        settings.onHeaderClick(header(settings, 2), 2);
        AppSession.idle();
        PreferenceFragment reader = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);

        // Calls the tree-click handler directly with the preference found by its key, as a tap
        // would.
        reader.onPreferenceTreeClick(reader.getPreferenceScreen(), reader.findPreference("intent_wedge_settings_pref"));
        AppSession.idle();

        assertTrue(settings.getFragmentManager().getFragments().get(0) instanceof PrefsFragmentIntentScanner);
    }

    /** Pages of a company's settings need its database, that is a login first. */
    @Test
    public void companyPagesNeedALogin() throws Exception {
        ActivitySettings settings = openSettingsWithoutLogin();

        settings.onHeaderClick(header(settings, 3), 3);
        AppSession.idle();

        // The screen answers with a toast and adds no fragment.
        assertEquals(settings.getString(R.string.login_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.getFragmentManager().getFragments().isEmpty());
    }

    /**
     * The retired admin page opens for no one on the device: the settings screen refuses it (its
     * two options now come with a preset from the server).
     */
    @Test
    public void adminPageIsRefused() throws Exception {
        StartProgram.start();
        // PreferenceActivity reads EXTRA_SHOW_FRAGMENT at creation and opens that fragment
        // directly, skipping the header list.
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefsFragmentAdminSettings.class.getName());
        try {
            // PreferenceActivity throws IllegalArgumentException during creation when
            // isValidFragment rejects the requested class; the test passes only if that happens
            // and the message names the class.
            Robolectric.buildActivity(ActivitySettings.class, intent).setup();
            fail("the admin page opened");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(PrefsFragmentAdminSettings.class.getName()));
        }
    }

    /**
     * Starts the program without logging in, asks the main menu to open settings, and builds the
     * requested activity through create, start and resume.
     */
    private static ActivitySettings openSettingsWithoutLogin() throws Exception {
        Activity menu = StartProgram.start();
        ((ActivityMenuMain) menu).openActivitySettings(null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
    }

    /**
     * Reads the header at the given position from the list adapter; a position past the end
     * throws.
     */
    private static PreferenceActivity.Header header(ActivitySettings settings, int position) {
        return (PreferenceActivity.Header) settings.getListAdapter().getItem(position);
    }

    /**
     * Returns null rather than throwing when the page is absent, so it can serve as an idleUntil
     * condition.
     */
    private static PrefsFragmentDatabase databasePage(ActivitySettings settings) {
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PrefsFragmentDatabase) {
                return (PrefsFragmentDatabase) fragment;
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException if the key is missing or the preference has no click listener;
     * the idle afterwards lets its asynchronous work finish.
     */
    private static void click(PreferenceFragment page, String key) {
        Preference preference = page.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        AppSession.idle();
    }

    /** The document picker the screen asked for answers with the given document. */
    private static void answer(Activity activity, String action, Uri uri) {
        // Takes the most recent startActivityForResult request; if nothing was requested, the next
        // line fails with a NullPointerException.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Delivers onActivityResult to the activity as if the picker had returned the URI as the
        // result data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppSession.idle();
    }

    /**
     * Depth-first search in child order that returns the first button whose text equals the label,
     * or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Keeps the screen resumed last. */
    private class Resumed implements Application.ActivityLifecycleCallbacks {
        /**
         * Only the resume callback records anything; the rest are required by the interface and do
         * nothing.
         */
        @Override public void onActivityResumed(Activity activity) { mResumed = activity; }
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * The FileInputStream and FileOutputStream constructors throw the checked
     * FileNotFoundException, which the stream-supplier lambdas cannot throw.
     */
    private interface Opener<T> {
        T open() throws FileNotFoundException;
    }

    private static <T> T open(Opener<T> opener) {
        try {
            return opener.open();
        } catch (FileNotFoundException e) {
            // Rethrown unchecked so that the supplier lambda compiles; a missing file then fails
            // the test.
            throw new UncheckedIOException(e);
        }
    }
}
