/*
 * Binds the toolbar layout, whose MaterialToolbar root holds a logo icon, a scan button and a
 * title text inside a horizontal scroll view. bind casts the root, checks the four children in a
 * fixed order and throws NullPointerException naming the first absent one; inflate creates the
 * tree, attaches it on request and binds it.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding {
    /**
     * rootView and toolbar always hold the same MaterialToolbar, since bind passes the root for
     * both.
     */
    private final MaterialToolbar rootView;
    public final MaterialToolbar toolbar;
    public final ImageView toolbarLogoIcon;
    public final ImageButton toolbarScanButton;
    public final HorizontalScrollView toolbarTitleScroll;
    public final TextView toolbarTitleText;

    private ToolbarBinding(MaterialToolbar materialToolbar, MaterialToolbar materialToolbar2, ImageView imageView, ImageButton imageButton, HorizontalScrollView horizontalScrollView, TextView textView) {
        this.rootView = materialToolbar;
        this.toolbar = materialToolbar2;
        this.toolbarLogoIcon = imageView;
        this.toolbarScanButton = imageButton;
        this.toolbarTitleScroll = horizontalScrollView;
        this.toolbarTitleText = textView;
    }

    public static ToolbarBinding bind(View view) {
        // The cast runs before any lookup, so a root of another type fails with ClassCastException
        // instead of a missing-view message.
        MaterialToolbar materialToolbar = (MaterialToolbar) view;
        // Lookup order is logo, scan button, title scroll, title text; missingId is set before
        // each, so the message names the first null one.
        int missingId = R.id.toolbar_logo_icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, missingId);
        if (imageView != null) {
            missingId = R.id.toolbar_scan_button;
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, missingId);
            if (imageButton != null) {
                missingId = R.id.toolbar_title_scroll;
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) ViewBindings.findChildViewById(view, missingId);
                if (horizontalScrollView != null) {
                    missingId = R.id.toolbar_title_text;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
                    if (textView != null) {
                        return new ToolbarBinding(materialToolbar, materialToolbar, imageView, imageButton, horizontalScrollView, textView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static ToolbarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToParent true needs a non-null viewGroup; with false, viewGroup only supplies
        // layout params and may be null, as in the one-argument inflate.
        View view = layoutInflater.inflate(R.layout.toolbar, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public View getRoot() {
        return this.rootView;
    }

    public MaterialToolbar getRootView() {
        return this.rootView;
    }

    public static ToolbarBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
