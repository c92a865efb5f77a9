/*
 * Binds the connection settings layout to typed fields: the app bar, the add-connection button and
 * the connections list. inflate creates the view tree and can attach it to a parent, and bind then
 * resolves each child by ID. A missing child stops binding with an exception naming its resource.
 * The root CoordinatorLayout is stored both as the root and as main.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityConnectionSettingsBinding {
  /**
   * Shared with main; getRoot and main return the same CoordinatorLayout.
   */
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final FloatingActionButton fabAddConnection;

  public final CoordinatorLayout main;

  public final RecyclerView recyclerViewConnections;

  private ActivityConnectionSettingsBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, FloatingActionButton fabAddConnection,
      CoordinatorLayout main, RecyclerView recyclerViewConnections) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fabAddConnection = fabAddConnection;
    this.main = main;
    this.recyclerViewConnections = recyclerViewConnections;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityConnectionSettingsBinding inflate(LayoutInflater inflater) {
    // Passes no parent and false, so the result is a detached root.
    return inflate(inflater, null, false);
  }

  public static ActivityConnectionSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here and the view is added manually afterwards. This keeps the
    // parent's layout params when a parent is given, and requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_connection_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityConnectionSettingsBinding bind(View rootView) {
    int id;
    // id is updated before every required lookup, so a break leaves the failing ID in place. If
    // fab_add_connection is absent, the message reports that name rather than app_bar_layout.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab_add_connection;
      FloatingActionButton fabAddConnection = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabAddConnection == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of any other type throws
      // ClassCastException instead of the missing-view exception.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.recyclerViewConnections;
      RecyclerView recyclerViewConnections = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewConnections == null) {
        break missingId;
      }

      return new ActivityConnectionSettingsBinding((CoordinatorLayout) rootView, appBarLayout,
          fabAddConnection, main, recyclerViewConnections);
    }
    // Only a break reaches this point, because the block otherwise returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
