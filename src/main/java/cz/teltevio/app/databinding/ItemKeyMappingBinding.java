/*
 * Binds the item_key_mapping layout: bind finds a delete button and an info text under a
 * LinearLayout root and fails with the name of the first child it cannot find, and inflate builds
 * the tree, attaches it on request, then binds it.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ItemKeyMappingBinding {
    public final ImageButton buttonDeleteMapping;
    private final LinearLayout rootView;
    public final TextView textViewMappingInfo;

    private ItemKeyMappingBinding(LinearLayout linearLayout, ImageButton imageButton, TextView textView) {
        this.rootView = linearLayout;
        this.buttonDeleteMapping = imageButton;
        this.textViewMappingInfo = textView;
    }

    public static ItemKeyMappingBinding bind(View view) {
        // missingId holds the id of the lookup in progress, so the exception below names the first
        // absent view; the button is checked before the text.
        int missingId = R.id.button_delete_mapping;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, missingId);
        if (imageButton != null) {
            missingId = R.id.text_view_mapping_info;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
            if (textView != null) {
                return new ItemKeyMappingBinding((LinearLayout) view, imageButton, textView);
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into its
        // package:type/name string for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static ItemKeyMappingBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Passing the parent with attach false gives the root the parent's layout params and
        // leaves the add to the line below.
        View view = layoutInflater.inflate(R.layout.item_key_mapping, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public View getRoot() {
        return this.rootView;
    }

    public LinearLayout getRootView() {
        return this.rootView;
    }

    public static ItemKeyMappingBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
