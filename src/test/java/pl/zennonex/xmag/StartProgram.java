package pl.zennonex.xmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.ixvovo.xmag_common.XmagApp;
import pl.com.ixvovo.xmag_common.view.activity.ActivityMenuMain;

/**
 * Starts the program as Android would (the manifest's application, then its launcher activity),
 * lets a new user grant the permissions asked for at start, prints what the first screen shows
 * and saves a picture of it to BUILD_DIR/first-screen.png.
 * Run: mvn -o -q -B test -Dtest=StartProgram -DbuildDir=BUILD_DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void startsToTheServerConnectionDialog() throws Exception {
        Activity activity = start();
        assertEquals(ActivityMenuMain.class, activity.getClass());

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog at start", dialog);
        View dialogView = dialog.getWindow().getDecorView();

        System.out.println("Screen: " + texts(screen, new ArrayList<>()));
        System.out.println("Dialog: " + texts(dialogView, new ArrayList<>()));
        File png = save(screen, dialogView);
        System.out.println("Picture: " + png);
    }

    /**
     * Starts the program as Android does: the application, the manifest's content providers, the
     * launcher activity; then the user grants what the first screen asks for.
     */
    public static Activity start() throws Exception {
        XmagApp app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The application with the manifest's content providers. */
    public static XmagApp app() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XmagApp);
        XmagApp app = (XmagApp) RuntimeEnvironment.getApplication();
        // Android installs them at start (WorkManager starts in one); Robolectric waits for a query
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class));
        }
        return app;
    }

    /** Texts of the shown views, an empty field by its hint. */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** The screen, dimmed, with the dialog in its middle, as the user sees them. */
    private static File save(View screen, View dialog) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        canvas.drawColor(0x99000000);
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // test-classes lies in the build folder
        File buildDir = new File(ClassLoader.getSystemResource("pl/zennonex/xmag/StartProgram.class").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(buildDir, "first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
