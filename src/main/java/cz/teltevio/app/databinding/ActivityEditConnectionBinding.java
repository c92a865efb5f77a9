/*
 * Binds the connection editing form to typed fields: the app bar, the test button, the scroll
 * container, the save-password switch and the name, URL, domain and function-ID inputs with their
 * layouts. inflate builds the tree and can attach it to a parent. bind resolves children by ID and
 * throws with the resource name of the first required child that is absent. The guideline and both
 * function-ID views are optional, so those fields can be null. The root CoordinatorLayout is also
 * main.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityEditConnectionBinding {
  /**
   * Same instance as main.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final Button buttonTestConnection;

  public final ScrollView contentScrollView;

  /**
   * Can be null because bind does not require this view, so callers must check before use.
   */
  public final Guideline guideline;

  public final CoordinatorLayout main;

  public final SwitchMaterial switchSavePassword;

  public final TextInputEditText tietDomain;

  /**
   * Can be null; bind accepts its absence, so null-check before reading or writing text.
   */
  public final TextInputEditText tietFunctionId;

  public final TextInputEditText tietName;

  public final TextInputEditText tietUrl;

  public final TextInputLayout tilDomain;

  /**
   * Can be null for the same reason as tietFunctionId; the two are looked up independently, so
   * either may be present without the other.
   */
  public final TextInputLayout tilFunctionId;

  public final TextInputLayout tilName;

  public final TextInputLayout tilUrl;

  private ActivityEditConnectionBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, Button buttonTestConnection,
      ScrollView contentScrollView, Guideline guideline,
      CoordinatorLayout main, SwitchMaterial switchSavePassword,
      TextInputEditText tietDomain, TextInputEditText tietFunctionId,
      TextInputEditText tietName, TextInputEditText tietUrl,
      TextInputLayout tilDomain, TextInputLayout tilFunctionId,
      TextInputLayout tilName, TextInputLayout tilUrl) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.buttonTestConnection = buttonTestConnection;
    this.contentScrollView = contentScrollView;
    this.guideline = guideline;
    this.main = main;
    this.switchSavePassword = switchSavePassword;
    this.tietDomain = tietDomain;
    this.tietFunctionId = tietFunctionId;
    this.tietName = tietName;
    this.tietUrl = tietUrl;
    this.tilDomain = tilDomain;
    this.tilFunctionId = tilFunctionId;
    this.tilName = tilName;
    this.tilUrl = tilUrl;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityEditConnectionBinding inflate(LayoutInflater inflater) {
    // Uses a null parent and false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  public static ActivityEditConnectionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false and the view is added afterwards, so parent layout params apply.
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_edit_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityEditConnectionBinding bind(View rootView) {
    int id;
    // Each required lookup sets id first, and a null result breaks out of the block. Optional
    // lookups pass their ID inline and never break, so they leave id unchanged and cannot cause
    // the exception.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.button_test_connection;
      Button buttonTestConnection = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonTestConnection == null) {
        break missingId;
      }

      id = R.id.content_scroll_view;
      ScrollView contentScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideline);

      // The root is cast rather than found. A root that is not a CoordinatorLayout throws
      // ClassCastException.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      // id is set again because the optional guideline lookup above did not change it. If this
      // switch is missing, the message names switch_save_password rather than content_scroll_view.
      id = R.id.switch_save_password;
      SwitchMaterial switchSavePassword = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (switchSavePassword == null) {
        break missingId;
      }

      id = R.id.tiet_domain;
      TextInputEditText tietDomain = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (tietDomain == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants
      TextInputEditText tietFunctionId = (TextInputEditText) ViewBindings.findChildViewById(rootView, R.id.tiet_function_id);

      // Reassigned after the optional tiet_function_id lookup, so a missing tiet_name is reported
      // by its own name.
      id = R.id.tiet_name;
      TextInputEditText tietName = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (tietName == null) {
        break missingId;
      }

      id = R.id.tiet_url;
      TextInputEditText tietUrl = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (tietUrl == null) {
        break missingId;
      }

      id = R.id.til_domain;
      TextInputLayout tilDomain = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilDomain == null) {
        break missingId;
      }

      // Optional view, may be absent in some layout variants
      TextInputLayout tilFunctionId = (TextInputLayout) ViewBindings.findChildViewById(rootView, R.id.til_function_id);

      // Likewise reassigned after the optional til_function_id lookup.
      id = R.id.til_name;
      TextInputLayout tilName = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.til_url;
      TextInputLayout tilUrl = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilUrl == null) {
        break missingId;
      }

      // The optional fields are passed through even when null. Every other argument was checked
      // non-null above.
      return new ActivityEditConnectionBinding((CoordinatorLayout) rootView, appBarLayout,
          buttonTestConnection, contentScrollView, guideline, main, switchSavePassword, tietDomain,
          tietFunctionId, tietName, tietUrl, tilDomain, tilFunctionId, tilName, tilUrl);
    }
    // Reached only by a break, so id names the first required view that was not found, in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
