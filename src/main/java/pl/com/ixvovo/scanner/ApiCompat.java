/*
 * Static pass-throughs, each making one call on the given view, transition or fragment and
 * returning its result unchanged. They share no state and can be called in any order.
 */
package pl.com.ixvovo.scanner;

import android.transition.PathMotion;
import android.view.ViewOutlineProvider;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;
import android.widget.FrameLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transition.platform.MaterialContainerTransform;

import pl.com.ixvovo.xmag_common.view.fragment.AbsFragmentBluetoothDevices;

public final class ApiCompat {
    public static AutofillId getAutofillId(TextInputLayout layout) { return layout.getAutofillId(); }

    /**
     * The structure and flags go straight to the layout's own autofill handling.
     */
    public static void onProvideAutofillStructure(TextInputLayout layout, ViewStructure structure, int autofillFlags) {
        layout.onProvideAutofillStructure(structure, autofillFlags);
    }

    public static void onProvideAutofillVirtualStructure(TextInputLayout layout, ViewStructure structure, int autofillFlags) {
        layout.onProvideAutofillVirtualStructure(structure, autofillFlags);
    }

    /**
     * The framework returns null here when the layout is not attached to a window.
     */
    public static WindowInsets getRootWindowInsets(FrameLayout layout) {
        return layout.getRootWindowInsets();
    }

    /**
     * Returns whatever path motion the transform currently holds.
     */
    public static PathMotion getPathMotion(MaterialContainerTransform materialContainerTransform) {
        return materialContainerTransform.getPathMotion();
    }

    public static void setOutlineProvider(ShapeableImageView imageView, ViewOutlineProvider outlineProvider) {
        imageView.setOutlineProvider(outlineProvider);
    }

    /**
     * Calls the fragment's framework requestPermissions; the outcome comes back to that fragment's
     * onRequestPermissionsResult with the same requestCode.
     */
    public static void requestPermissions(AbsFragmentBluetoothDevices fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
