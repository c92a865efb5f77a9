/*
 * Inflates or wraps the credentials dialog layout and holds its username and password fields, plus
 * the input layout around the password field. bind looks up the three children in a fixed order,
 * stops at the first one missing, and otherwise returns a holder whose references are all
 * non-null. No input layout for the username is bound, so only the password wrapper is reachable
 * through this holder.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class DialogNtlmCredentialsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editTextDialogPassword;

  @NonNull
  public final TextInputEditText editTextDialogUsername;

  @NonNull
  public final TextInputLayout tilDialogPassword;

  private DialogNtlmCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editTextDialogPassword,
      @NonNull TextInputEditText editTextDialogUsername,
      @NonNull TextInputLayout tilDialogPassword) {
    this.rootView = rootView;
    this.editTextDialogPassword = editTextDialogPassword;
    this.editTextDialogUsername = editTextDialogUsername;
    this.tilDialogPassword = tilDialogPassword;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNtlmCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNtlmCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout parameters; the view is attached afterwards only
    // if attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ntlm_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNtlmCredentialsBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    missingId: {
      // The password field is checked before the username field, so when both are missing the
      // error names editTextDialogPassword.
      id = R.id.editTextDialogPassword;
      TextInputEditText editTextDialogPassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (editTextDialogPassword == null) {
        break missingId;
      }

      id = R.id.editTextDialogUsername;
      TextInputEditText editTextDialogUsername = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (editTextDialogUsername == null) {
        break missingId;
      }

      // This id uses camel case, like the field, and the field names follow the ids one for one.
      id = R.id.tilDialogPassword;
      TextInputLayout tilDialogPassword = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilDialogPassword == null) {
        break missingId;
      }

      // The two TextInputEditText arguments share a type, so their order here must match the
      // constructor exactly, or the two fields would be swapped without any compile error.
      return new DialogNtlmCredentialsBinding((LinearLayout) rootView, editTextDialogPassword,
          editTextDialogUsername, tilDialogPassword);
    }
    // The message ends with a name of the form package:id/editTextDialogUsername when only that
    // field is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
