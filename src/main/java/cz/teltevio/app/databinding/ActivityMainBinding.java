/*
 * Inflates or wraps the main screen layout and holds typed references to its app bar, scroll
 * content, text inputs, dropdown fields, login button and two text labels. Callers either inflate
 * through one of the two inflate methods or pass an existing root to bind. bind runs fifteen id
 * lookups in a fixed order and returns a holder only when every one succeeds. The holder's fields
 * are final and never null, so after construction the references need no checks.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AutoCompleteTextView actvConnection;

  @NonNull
  public final AutoCompleteTextView actvLanguage;

  @NonNull
  public final AutoCompleteTextView actvProfile;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Button buttonLogin;

  @NonNull
  public final ScrollView contentScrollView;

  @NonNull
  public final CoordinatorLayout main;

  @NonNull
  public final TextInputEditText tietPassword;

  @NonNull
  public final TextInputEditText tietUsername;

  @NonNull
  public final TextInputLayout tilConnection;

  @NonNull
  public final TextInputLayout tilLanguage;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilProfile;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvServerUrl;

  /**
   * Private, and called only from bind, so every instance has already passed all the lookups.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AutoCompleteTextView actvConnection, @NonNull AutoCompleteTextView actvLanguage,
      @NonNull AutoCompleteTextView actvProfile, @NonNull AppBarLayout appBarLayout,
      @NonNull Button buttonLogin, @NonNull ScrollView contentScrollView,
      @NonNull CoordinatorLayout main, @NonNull TextInputEditText tietPassword,
      @NonNull TextInputEditText tietUsername, @NonNull TextInputLayout tilConnection,
      @NonNull TextInputLayout tilLanguage, @NonNull TextInputLayout tilPassword,
      @NonNull TextInputLayout tilProfile, @NonNull TextInputLayout tilUsername,
      @NonNull TextView tvAppVersion, @NonNull TextView tvServerUrl) {
    // Assignment follows the parameter order, which bind must match exactly; several parameters
    // share a type, so swapping two of them, such as the three AutoCompleteTextView arguments,
    // would still compile but wire the wrong views.
    this.rootView = rootView;
    this.actvConnection = actvConnection;
    this.actvLanguage = actvLanguage;
    this.actvProfile = actvProfile;
    this.appBarLayout = appBarLayout;
    this.buttonLogin = buttonLogin;
    this.contentScrollView = contentScrollView;
    this.main = main;
    this.tietPassword = tietPassword;
    this.tietUsername = tietUsername;
    this.tilConnection = tilConnection;
    this.tilLanguage = tilLanguage;
    this.tilPassword = tilPassword;
    this.tilProfile = tilProfile;
    this.tilUsername = tilUsername;
    this.tvAppVersion = tvAppVersion;
    this.tvServerUrl = tvServerUrl;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same object as main, typed as the root container.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters derived from a container
    // and is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached even when a parent is given; the parent only shapes its
    // layout parameters here.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true flag with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    // The labeled block lets any failed lookup jump straight to the single throw below, with id
    // still holding the id that failed.
    missingId: {
      id = R.id.actv_connection;
      // A view found under this id but of another type throws ClassCastException here rather than
      // the missing-view error.
      AutoCompleteTextView actvConnection = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (actvConnection == null) {
        break missingId;
      }

      id = R.id.actv_language;
      AutoCompleteTextView actvLanguage = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (actvLanguage == null) {
        break missingId;
      }

      id = R.id.actv_profile;
      AutoCompleteTextView actvProfile = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (actvProfile == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.button_login;
      Button buttonLogin = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      // Not looked up: the root is reused, and a root of another type throws ClassCastException.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.tiet_password;
      TextInputEditText tietPassword = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (tietPassword == null) {
        break missingId;
      }

      id = R.id.tiet_username;
      TextInputEditText tietUsername = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (tietUsername == null) {
        break missingId;
      }

      id = R.id.til_connection;
      TextInputLayout tilConnection = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilConnection == null) {
        break missingId;
      }

      id = R.id.til_language;
      TextInputLayout tilLanguage = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilLanguage == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.til_profile;
      TextInputLayout tilProfile = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilProfile == null) {
        break missingId;
      }

      id = R.id.til_username;
      TextInputLayout tilUsername = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_server_url;
      TextView tvServerUrl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvServerUrl == null) {
        break missingId;
      }

      // The argument order must match the constructor; for example, tietPassword comes before
      // tietUsername in both.
      return new ActivityMainBinding((CoordinatorLayout) rootView, actvConnection, actvLanguage,
          actvProfile, appBarLayout, buttonLogin, contentScrollView, main, tietPassword,
          tietUsername, tilConnection, tilLanguage, tilPassword, tilProfile, tilUsername,
          tvAppVersion, tvServerUrl);
    }
    // Only the first missing view is named. If both til_profile and tv_server_url are absent, the
    // message names package:id/til_profile, because lookups stop at the first break.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
