/*
 * Inflates or wraps the QR code dialog layout and keeps a reference to the image view in it. bind
 * checks that single child and then pairs it with the LinearLayout root.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class DialogQrCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewQrCode;

  private DialogQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewQrCode) {
    this.rootView = rootView;
    this.imageViewQrCode = imageViewQrCode;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCodeBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    missingId: {
      id = R.id.imageViewQrCode;
      ImageView imageViewQrCode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageViewQrCode == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException even though the
      // image was found.
      return new DialogQrCodeBinding((LinearLayout) rootView, imageViewQrCode);
    }
    // A missing image view is reported as package:id/imageViewQrCode.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
