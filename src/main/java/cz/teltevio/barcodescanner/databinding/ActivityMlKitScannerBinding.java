/*
 * Binds the activity_ml_kit_scanner layout, giving typed access to eight views under its
 * ConstraintLayout root: camera container and preview, viewfinder view, bottom controls area,
 * flashlight button, zoom group, zoom value text and remember-zoom switch. bind finds each view by
 * id in a fixed order and throws NullPointerException naming the first one missing; inflate builds
 * the tree, optionally attaches it, then binds it.
 */
package cz.teltevio.barcodescanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.teltevio.barcodescanner.R;
import cz.teltevio.barcodescanner.widget.ViewfinderView;

public final class ActivityMlKitScannerBinding {
    public final ConstraintLayout bottomControlsArea;
    public final FloatingActionButton btnFlashlight;
    public final ConstraintLayout cameraContainer;
    public final PreviewView cameraPreview;
    /**
     * Holds the inflated root; getRoot and getRootView both return it, the second with its
     * ConstraintLayout type.
     */
    private final ConstraintLayout rootView;
    public final SwitchCompat switchRememberZoom;
    public final TextView tvZoomValue;
    public final ViewfinderView viewfinderView;
    public final LinearLayout zoomControlsGroup;

    /**
     * Three parameters share the ConstraintLayout type, so the compiler cannot catch a swap of
     * root, bottomControlsArea and cameraContainer; bind passes them in exactly this order.
     */
    private ActivityMlKitScannerBinding(ConstraintLayout constraintLayout, ConstraintLayout constraintLayout2, FloatingActionButton floatingActionButton, ConstraintLayout constraintLayout3, PreviewView previewView, SwitchCompat switchCompat, TextView textView, ViewfinderView viewfinderView, LinearLayout linearLayout) {
        this.rootView = constraintLayout;
        this.bottomControlsArea = constraintLayout2;
        this.btnFlashlight = floatingActionButton;
        this.cameraContainer = constraintLayout3;
        this.cameraPreview = previewView;
        this.switchRememberZoom = switchCompat;
        this.tvZoomValue = textView;
        this.viewfinderView = viewfinderView;
        this.zoomControlsGroup = linearLayout;
    }

    public static ActivityMlKitScannerBinding bind(View view) {
        // Each step sets missingId before its lookup and nests the next lookup inside the null
        // check, so the first absent view stops the chain and its id reaches the exception; for
        // example, a layout without tvZoomValue passes five checks and fails on the sixth.
        int missingId = R.id.bottomControlsArea;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(view, missingId);
        if (constraintLayout != null) {
            missingId = R.id.btnFlashlight;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, missingId);
            if (floatingActionButton != null) {
                missingId = R.id.cameraContainer;
                ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(view, missingId);
                if (constraintLayout2 != null) {
                    missingId = R.id.cameraPreview;
                    PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(view, missingId);
                    if (previewView != null) {
                        missingId = R.id.switchRememberZoom;
                        SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(view, missingId);
                        if (switchCompat != null) {
                            missingId = R.id.tvZoomValue;
                            TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
                            if (textView != null) {
                                missingId = R.id.viewfinderView;
                                // ViewfinderView is this module's own widget class; a view with
                                // that id but another type throws ClassCastException instead of
                                // the missing-view error.
                                ViewfinderView viewfinderView = (ViewfinderView) ViewBindings.findChildViewById(view, missingId);
                                if (viewfinderView != null) {
                                    missingId = R.id.zoomControlsGroup;
                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, missingId);
                                    if (linearLayout != null) {
                                        // The root is cast only after all eight lookups succeed,
                                        // so a wrong root type surfaces only then, as
                                        // ClassCastException.
                                        return new ActivityMlKitScannerBinding((ConstraintLayout) view, constraintLayout, floatingActionButton, constraintLayout2, previewView, switchCompat, textView, viewfinderView, linearLayout);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static ActivityMlKitScannerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_ml_kit_scanner, viewGroup, false);
        // attachToParent true requires a non-null viewGroup; with false, the parent only supplies
        // layout params to the inflated root.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return this.rootView;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    public static ActivityMlKitScannerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
