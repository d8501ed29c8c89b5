/*
 * Robolectric tests of DialogKontrahenci against an in-memory SQLite table that holds two
 * partners, of types 1 and 2, whose names both contain the search phrase. Each test builds the
 * dialog on a themed AppCompatActivity with a callback that appends the picked partner to mPicked.
 * It then calls Show with a title, phrase, type and database, runs the main looper, and checks
 * what reached the callback.
 */
package pl.com.ixvovo.xmag_common.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.db.Kontrahent;

/** Picking the document's partner among those matching the phrase and the partner type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // dialogs only: no need for the app start
public class DialogKontrahenciTest {

    /**
     * Collects every value passed to the callback, including null.
     */
    private final List<Kontrahent> mPicked = new ArrayList<>();

    private DialogKontrahenci dialog() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that it applies when the activity is created.
        controller.get().setTheme(R.style.AppThemeKowBlue);
        return new DialogKontrahenci(controller.setup().get(), mPicked::add);
    }

    private static SQLiteDatabase partners() {
        // A null path makes SQLite create a database that lives only in memory.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE kontrahenci (_id INTEGER PRIMARY KEY AUTOINCREMENT, kon_id INTEGER NOT NULL UNIQUE,"
                + " kon_symbol TEXT UNIQUE NOT NULL, kon_nazwa TEXT NOT NULL, kon_typ INTEGER NOT NULL, kon_nip TEXT,"
                + " kon_miejscowosc TEXT, kon_kod_pocztowy TEXT, kon_ulica TEXT)");
        // The two rows differ in kon_typ, 1 and 2, and share the name part used as the phrase.
        db.execSQL("INSERT INTO kontrahenci (kon_id, kon_symbol, kon_nazwa, kon_typ) VALUES (1, 'DOST', 'Hurtownia Kowalski', 1)");
        db.execSQL("INSERT INTO kontrahenci (kon_id, kon_symbol, kon_nazwa, kon_typ) VALUES (2, 'ODB', 'Sklep Kowalski', 2)");
        return db;
    }

    /** Only recipients (type 2) match for a sales document; the tapped one is passed on. */
    @Test
    public void picksMatchingPartner() {
        // Runnable::run makes the last argument run any work it is handed at once, on the calling
        // thread.
        dialog().Show("Wybierz", "Kowalski", 2, partners(), Runnable::run);
        // Runs the messages posted to the main looper so that the list dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both names match the phrase, but type 2 leaves one row, so the list holds exactly one
        // entry.
        assertEquals(1, list.getListView().getAdapter().getCount());
        list.getListView().performItemClick(null, 0, 0);

        assertEquals("ODB", mPicked.get(0).mSymbol);
    }

    /** Nothing matching passes null, which sends the user back to the search. */
    @Test
    public void nothingFoundPassesNull() {
        // The phrase matches neither row.
        dialog().Show("Wybierz", "Nowak", 2, partners(), Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // The callback is called once, with null, even though no list is shown.
        assertEquals(1, mPicked.size());
        assertNull(mPicked.get(0));
    }
}
