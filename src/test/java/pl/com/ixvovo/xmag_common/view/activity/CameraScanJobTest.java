package pl.com.ixvovo.xmag_common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

import pl.com.ixvovo.xmag_common.R;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentCameraPreview;
import pl.com.ixvovo.xmag_common.view.fragment.FragmentWyszukiwarka;
import pl.zennonex.xmag.AppSession;

/**
 * Scanning with the camera from the price checker: the decoded code goes into its search. The
 * presenter loads ZBar's native library (iconv) first; the ZBar stand-in needs none, so the
 * presenter is instrumented by Robolectric, which makes System.loadLibrary a no-op as it does for
 * the framework's own native libraries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScanJobTest.ShadowOpenedCamera.class,
        instrumentedPackages = "pl.com.ixvovo.xmag_common.presenter.CameraPreviewPresenter")
public class CameraScanJobTest {
    private AppSession mSession;
    private ActivityCenowka mScreen;

    /** Robolectric's camera, remembering the one the program opened. */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        static Camera sOpened;

        @Implementation
        protected static Camera open() {
            return sOpened = ShadowCamera.open();
        }
    }

    /** A device with a back camera; logs in and opens the price checker; taps the camera button. */
    @Before
    public void tapCameraInPriceChecker() throws Exception {
        ShadowOpenedCamera.sOpened = null;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mSession = AppSession.start().login("DEMO", "admin", "admin");
        AppSession.button(mSession.menu().getWindow().getDecorView(), mSession.menu().getString(R.string.menu_price_checker)).performClick();
        mScreen = mSession.next(mSession.menu());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(450); // past the click debounce, which counts real time
        mScreen.findViewById(R.id.fab_display_camera).performClick();
    }

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.close();
        }
    }

    /** The user answers the camera permission request. */
    private void answerPermission(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(mScreen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        if (grant) {
            shadowOf(mScreen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        mScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** A 640 x 480 NV21 preview frame (the camera's default) holding an EAN-13 drawn by ZXing. */
    private static byte[] frameWith(String ean) throws Exception {
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF); // white luminance
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80); // no colour
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(160 + y) * width + 120 + x] = 0;
                }
            }
        }
        return frame;
    }

    /** After the grant the preview opens; a frame's code, accepted, is searched in the price checker. */
    @Test
    public void frameWithCodeReachesThePriceCheckersSearch() throws Exception {
        answerPermission(true);
        AppSession.idleUntil(() -> mScreen.getCurrentFragment(mScreen) instanceof FragmentCameraPreview);
        View accept = mScreen.findViewById(R.id.fab_accept);
        assertEquals(View.GONE, accept.getVisibility());

        shadowOf(ShadowOpenedCamera.sOpened).invokePreviewCallback(frameWith("5901234560078"));
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();

        assertTrue(mScreen.getCurrentFragment(mScreen) instanceof FragmentWyszukiwarka);
        assertEquals("5901234560078", ((EditText) mScreen.findViewById(R.id.ET_Barcode)).getText().toString());
        View edit = mScreen.findViewById(R.id.fab_edit_article); // shown once the article is found
        AppSession.idleUntil(() -> edit.getVisibility() == View.VISIBLE);
    }

    /** A refused permission: the camera stays closed and the price checker stays as it was. */
    @Test
    public void refusedPermissionLeavesTheCameraClosed() {
        answerPermission(false);
        AppSession.idle();

        assertTrue(mScreen.getCurrentFragment(mScreen) instanceof FragmentWyszukiwarka);
        assertNull(ShadowOpenedCamera.sOpened);
    }
}
