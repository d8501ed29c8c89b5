package pl.zennonex.xmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.dataobject.Podmiot;
import pl.com.ixvovo.xmag_common.model.CommonDbHelper;
import pl.com.ixvovo.xmag_common.model.DbHelperSingleton;
import pl.com.ixvovo.xmag_common.server_api.BaseServerApi;
import pl.com.ixvovo.xmag_common.server_api.ConnectionStatus;
import pl.com.ixvovo.xmag_common.server_api.SocketSingleton;
import pl.com.ixvovo.xmag_common.service.SyncManager;
import pl.com.ixvovo.xmag_common.view.activity.ActivityMenuMain;
import stubserver.StubServer;

/**
 * The program started from its launcher against a fresh stand-in server on 127.0.0.1, as the
 * user reaches it: the server connection dialog answered, then an online login.
 */
public final class AppSession implements AutoCloseable {
    private final StubServer mServer;
    private final ActivityMenuMain mMenu;

    private AppSession(StubServer server, ActivityMenuMain menu) {
        mServer = server;
        mMenu = menu;
    }

    /** Starts the server and the program, enters the server's address in the first dialog and waits for the login dialog. */
    public static AppSession start() throws Exception {
        AppSession session = connect();
        idleUntil(() -> loginDialog() != null);
        return session;
    }

    /** Starts the server, with the given records added to its data, and the program, and enters the server's address in the first dialog. */
    public static AppSession connect(String... serverRecords) throws Exception {
        newWorkManager();
        resetStatics();
        StubServer server = StubServer.start(0, Path.of("stubs/server-data.txt"));
        for (String record : serverRecords) {
            server.store().change(record);
        }
        ActivityMenuMain menu = (ActivityMenuMain) StartProgram.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etHost)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.etPort)).setText(String.valueOf(server.port()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return new AppSession(server, menu);
    }

    /** The login dialog, online or offline, once it is up. */
    private static AlertDialog loginDialog() {
        return dialogWith(R.id.spEntity);
    }

    /** A shown dialog that holds the given view, or null. */
    public static AlertDialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(viewId) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Logs in online through the login dialog and waits for the synchronization after login. */
    public AppSession login(String company, String user, String password) {
        AlertDialog dialog = submitLogin(company, user, password);
        assertEquals("login refused: " + describeAll() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                ConnectionStatus.CONNECTED, SocketSingleton.getConnectionStatus());
        idleUntil(() -> !dialog.isShowing());
        return this;
    }

    /** Fills the online login dialog, confirms it and waits for the server's answer; returns the dialog. */
    public AlertDialog submitLogin(String company, String user, String password) {
        AlertDialog dialog = loginDialog();
        fillLogin(dialog, company, user, password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> SocketSingleton.getConnectionStatus() != ConnectionStatus.DURING_CONNECTING);
        return dialog;
    }

    /** Chooses the company and user in a login dialog, online or offline, and types the password. */
    public static void fillLogin(AlertDialog dialog, String company, String user, String password) {
        Spinner entities = dialog.findViewById(R.id.spEntity);
        for (int i = 0; i < entities.getCount(); i++) {
            if (((Podmiot) entities.getItemAtPosition(i)).getName().equals(company)) {
                entities.setSelection(i);
            }
        }
        assertEquals(company, ((Podmiot) entities.getSelectedItem()).getName());
        Spinner users = dialog.findViewById(R.id.spUser);
        settle();
        if (indexOf(users, user) < 0 && entities.getOnItemSelectedListener() != null) {
            // Robolectric lays the dialog out at once, so the first user fetch can start before the
            // company fetch has closed its connection, and fail; the user chooses the company again
            entities.getOnItemSelectedListener().onItemSelected(entities, null, entities.getSelectedItemPosition(), 0);
            settle();
        }
        idleUntil(() -> indexOf(users, user) >= 0);
        users.setSelection(indexOf(users, user));
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
    }

    private static int indexOf(Spinner spinner, Object item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    public StubServer server() {
        return mServer;
    }

    public ActivityMenuMain menu() {
        return mMenu;
    }

    /** Creates, starts and resumes the activity that the given one last started. */
    public <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // system screens asked for on the way (battery optimization, permissions) are passed by
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(from.getPackageName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            @SuppressWarnings("unchecked")
            T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The button with the given text in a view tree, or null. */
    public static android.widget.Button button(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return (android.widget.Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.Button found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, when it is still up. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits until the program's task thread and the main looper have nothing left to do. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            idle();
            try {
                java.util.concurrent.CompletableFuture.runAsync(() -> { },
                        pl.com.ixvovo.xmag_common.server_api.SerwerGtConnection.sExecutor).get(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds: the program's AsyncTasks run on real
     * threads and post their results to it.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting; dialogs: " + describeAll() + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String describeAll() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append(describe(dialog)).append("; ");
            }
        }
        return out.toString();
    }

    /** A dialog's class and texts, for failure messages. */
    private static String describe(Dialog dialog) {
        return dialog == null ? "no dialog" : dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView());
    }

    private static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append('[').append(((android.widget.TextView) view).getText()).append(']');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Override
    public void close() throws Exception {
        // work still queued on the program's task threads, and the synchronization worker, end
        // before the server stops, so that none of it outlives this session
        for (java.util.concurrent.Executor executor : new java.util.concurrent.Executor[]{
                pl.com.ixvovo.xmag_common.server_api.SerwerGtConnection.sExecutor, SocketSingleton.sExecutor}) {
            java.util.concurrent.CompletableFuture.runAsync(() -> { }, executor).get(20, java.util.concurrent.TimeUnit.SECONDS);
        }
        idle();
        SocketSingleton.setConnection(null);
        setStatic(SocketSingleton.class, "sNetworkingStatus", ConnectionStatus.DISCONNECTED);
        newWorkManager();
        mServer.stop();
        resetStatics();
    }

    /**
     * The program's singletons live as long as the process; each test is a new start of the
     * program, so they are cleared as a new process would have them.
     */
    private static void resetStatics() throws Exception {
        SocketSingleton.closeSocket();
        SocketSingleton.setConnection(null);
        setStatic(SocketSingleton.class, "sNetworkingStatus", ConnectionStatus.DISCONNECTED);
        DbHelperSingleton.closeInstance();
        setStatic(CommonDbHelper.class, "sDbHelper", null);
        setStatic(SyncManager.class, "mInstance", null);
        setStatic(BaseServerApi.class, "sApi", null);
        // the crash handler that each screen sets closes the shared socket: one left from an earlier
        // start would close this one's on any stray exception of an earlier test's threads
        Thread.setDefaultUncaughtExceptionHandler(null);
        // screens of an earlier start stay registered with the process-wide broadcast manager
        setStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * WorkManager is a process singleton too: stops the synchronization worker of a program started
     * before (waits until it has ended: it shares the program's other singletons), and lets the next
     * start set WorkManager up for its own application (call before start()).
     */
    public static void newWorkManager() throws Exception {
        androidx.work.impl.WorkManagerImpl running = androidx.work.impl.WorkManagerImpl.getInstance();
        if (running != null) {
            running.cancelAllWork().getResult().get();
            java.util.concurrent.ExecutorService workers = (java.util.concurrent.ExecutorService) running.getConfiguration().getExecutor();
            workers.shutdown();
            assertTrue("the worker did not stop", workers.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS));
        }
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        setStatic(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(androidx.startup.AppInitializer.class, "sInstance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
