/*
 * Inflates or wraps the key capture dialog layout and keeps a reference to its prompt text. bind
 * requires only that one child, which it checks before building the holder.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class DialogKeyCaptureBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewPrompt;

  private DialogKeyCaptureBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewPrompt) {
    this.rootView = rootView;
    this.textViewPrompt = textViewPrompt;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKeyCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKeyCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, the parent must be non-null for the addView
    // below.
    View root = inflater.inflate(R.layout.dialog_key_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKeyCaptureBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    missingId: {
      id = R.id.text_view_prompt;
      TextView textViewPrompt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewPrompt == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException even when the
      // prompt exists.
      return new DialogKeyCaptureBinding((LinearLayout) rootView, textViewPrompt);
    }
    // A missing prompt yields a message ending in package:id/text_view_prompt.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
