/*
 * Robolectric tests of an article's pictures in the price checker, each run in an AppSession
 * logged in to DEMO as admin. setUp opens the price checker and finds the article with code
 * 5901234560078, and showPictures reaches its pictures through the options menu. The gallery test
 * returns a PNG file as the pick result. The camera test writes the PNG where the capture's output
 * URI points. Both then call upload, which confirms the question dialog and expects two pictures
 * for article 1 in the server store. Taps, menu choices and the lookup come from the static
 * helpers of ArticlesJobTest.
 */
package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentArticlePictures;
import pl.zennonex.xmag.AppSession;

/** An article's pictures: view them, add one from the gallery or the camera, upload. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePicturesJobTest {
    /**
     * Stays null if login throws in setUp, which is why tearDown checks for null before closing.
     */
    private AppSession mSession;
    private ActivityCenowka mScreen;

    @Before
    public void setUp() throws Exception {
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        mScreen = ArticlesJobTest.openPriceChecker(mSession);
        // Every test assumes this article is on screen; the server store's article 1 carries this
        // EAN, which is why the upload checks read getPictures(1).
        assertTrue(ArticlesJobTest.find(mScreen, "5901234560078"));
    }

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    private void showPictures() {
        ArticlesJobTest.menu(mScreen, R.id.action_display_pictures);
        // The menu action changes fragments later, so the label is read only once
        // FragmentArticlePictures is current.
        AppSession.idleUntil(() -> mScreen.getCurrentFragment(mScreen) instanceof FragmentArticlePictures);
    }

    private String pictureLabel() {
        // The label is compared against R.string.picture_number filled with two numbers: 1,1 at
        // first, 2,2 after a gallery pick, and 1,2 after reopening.
        return ((TextView) mScreen.findViewById(R.id.picture_number)).getText().toString();
    }

    /** A small picture as a file, as the gallery or the camera would hand it over. */
    private static byte[] picture(int color) {
        // A 4 x 4 bitmap keeps the file tiny, and lossless PNG gives fixed bytes, so the server
        // copy can be compared byte for byte; the quality value has no effect on PNG.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void upload(AlertDialog question) {
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pictures_uploaded toast marks the end of the upload, and only then is the store
        // read; two pictures means the article's existing one plus the new one.
        AppSession.idleUntil(() -> mScreen.getString(R.string.pictures_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, mSession.server().store().getPictures(1).size());
    }

    /** A picture picked from the gallery is uploaded, and the server then serves it with the article's other one. */
    @Test
    public void pictureFromTheGalleryIsUploadedAndServedBack() throws Exception {
        showPictures();
        assertEquals(mScreen.getString(R.string.picture_number, 1, 1), pictureLabel());

        ArticlesJobTest.tap(mScreen.findViewById(R.id.fab_add_picture));
        // The add button starts an intent that wraps the real gallery request as EXTRA_INTENT, so
        // the action is checked on the inner intent.
        ShadowActivity.IntentForResult pick = shadowOf(mScreen).getNextStartedActivityForResult();
        Intent request = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        byte[] bytes = picture(Color.RED);
        File file = new File(mScreen.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The result is matched to the request by the outer intent exactly as it was started.
        shadowOf(mScreen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppSession.idle();
        // The picked picture is appended and shown, so the label reads 2 of 2.
        assertEquals(mScreen.getString(R.string.picture_number, 2, 2), pictureLabel());

        ArticlesJobTest.menu(mScreen, R.id.action_upload_pictures);
        upload((AlertDialog) AppSession.shownDialog());
        // Index 1 is the uploaded picture; index 0 is the article's existing one.
        assertArrayEquals(bytes, mSession.server().store().getPictures(1).get(1).toByteArray());

        mScreen.getFragmentManager().popBackStackImmediate();
        // Back on the search screen the article is looked up again, so its pictures are listed
        // afresh: 1 of 2 shows both server pictures, with the first selected.
        assertTrue(ArticlesJobTest.find(mScreen, "5901234560078"));
        showPictures();
        assertEquals(mScreen.getString(R.string.picture_number, 1, 2), pictureLabel());
    }

    /** Leaving the pictures with a new photo not yet sent asks first; yes uploads it. */
    @Test
    public void leavingWithAnUnsentPhotoAsksToUploadIt() throws Exception {
        // A registered camera and the granted camera and storage permissions let the photo button
        // go straight to the capture intent checked below.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(mScreen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A capture activity with ACTION_IMAGE_CAPTURE in the default category is registered so
        // that the intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(mScreen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mScreen.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        showPictures();

        ArticlesJobTest.tap(mScreen.findViewById(R.id.fab_take_photo));
        ShadowActivity.IntentForResult capture = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own provider, whose authority is the package
        // name plus ".provider".
        assertEquals(mScreen.getPackageName() + ".provider", output.getAuthority());
        // The photo is written as the camera app would, into the public Pictures directory under
        // the URI's last path segment.
        try (OutputStream out = new FileOutputStream(new File(pictures, output.getLastPathSegment()))) {
            out.write(picture(Color.BLUE));
        }
        // The capture result carries no data; the photo is reached through the output URI given
        // before.
        shadowOf(mScreen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        AppSession.idle();

        // With the photo not yet sent, back shows the question instead of leaving.
        mScreen.onBackPressed();
        AlertDialog question = (AlertDialog) AppSession.shownDialog();
        assertEquals(mScreen.getString(R.string.question_send_new_pictures_before_exit),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        upload(question);
        // After the upload the pictures screen is still current.
        assertTrue(mScreen.getCurrentFragment(mScreen) instanceof FragmentArticlePictures);
    }
}
