/*
 * Inflates or wraps one connection profile list item and holds its name and address texts and its
 * two image buttons. bind checks those four children and wraps them with a MaterialCardView root,
 * which getRoot() returns. Unlike the other holders, this one has no main field for the root.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

/**
 * The root field is private and typed as MaterialCardView, so callers reach the card only through
 * getRoot().
 */
public final class ItemConnectionProfileBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton buttonDelete;

  @NonNull
  public final ImageButton buttonQrCode;

  @NonNull
  public final TextView textViewProfileName;

  @NonNull
  public final TextView textViewProfileUrl;

  private ItemConnectionProfileBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton buttonDelete, @NonNull ImageButton buttonQrCode,
      @NonNull TextView textViewProfileName, @NonNull TextView textViewProfileUrl) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonQrCode = buttonQrCode;
    this.textViewProfileName = textViewProfileName;
    this.textViewProfileUrl = textViewProfileUrl;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectionProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectionProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for layout parameters but not attached, which lets a caller hand
    // the unattached root to a container that adds it later.
    View root = inflater.inflate(R.layout.item_connection_profile, parent, false);
    // Passing true needs a non-null parent; addView on a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConnectionProfileBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    missingId: {
      id = R.id.buttonDelete;
      ImageButton buttonDelete = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonQrCode;
      ImageButton buttonQrCode = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonQrCode == null) {
        break missingId;
      }

      id = R.id.textViewProfileName;
      TextView textViewProfileName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewProfileName == null) {
        break missingId;
      }

      id = R.id.textViewProfileUrl;
      TextView textViewProfileUrl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewProfileUrl == null) {
        break missingId;
      }

      // Both ImageButton arguments share a type, so buttonDelete must stay before buttonQrCode to
      // match the constructor; a root that is not a MaterialCardView throws ClassCastException
      // here.
      return new ItemConnectionProfileBinding((MaterialCardView) rootView, buttonDelete,
          buttonQrCode, textViewProfileName, textViewProfileUrl);
    }
    // A missing profile name, for example, gives a message ending in
    // package:id/textViewProfileName.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
