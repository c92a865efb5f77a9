/*
 * Wraps the item_dropdown_compact layout, whose root is itself a single TextView, so the binding
 * exposes that one view both as the root and as text1; the inflate methods always end in bind.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.teltevio.app.R;


public final class ItemDropdownCompactBinding {
    private final TextView rootView;
    public final TextView text1;

    private ItemDropdownCompactBinding(TextView textView, TextView textView2) {
        this.rootView = textView;
        this.text1 = textView2;
    }

    public static ItemDropdownCompactBinding bind(View view) {
        if (view != null) {
            // A root that is not a TextView throws ClassCastException here, while a null view
            // skips to the NullPointerException below.
            TextView textView = (TextView) view;
            // Both fields get the same object.
            return new ItemDropdownCompactBinding(textView, textView);
        }
        throw new NullPointerException("rootView");
    }

    public static ItemDropdownCompactBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View view = layoutInflater.inflate(R.layout.item_dropdown_compact, viewGroup, false);
        // attachToParent true requires a non-null viewGroup.
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    public View getRoot() {
        return this.rootView;
    }

    public TextView getRootView() {
        return this.rootView;
    }

    public static ItemDropdownCompactBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }
}
