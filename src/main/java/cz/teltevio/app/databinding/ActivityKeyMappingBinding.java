/*
 * Inflates or wraps the key mapping layout and keeps typed references to its app bar, add button
 * and list, so callers need no further id lookups. Both inflate overloads end in bind. bind looks
 * up each required child by id, stops at the first one that is absent, and builds the holder only
 * when all are present. The root view serves as both getRoot() and the main field.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityKeyMappingBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FloatingActionButton fabAddMapping;

  @NonNull
  public final CoordinatorLayout main;

  @NonNull
  public final RecyclerView recyclerViewKeyMappings;

  private ActivityKeyMappingBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FloatingActionButton fabAddMapping,
      @NonNull CoordinatorLayout main, @NonNull RecyclerView recyclerViewKeyMappings) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.fabAddMapping = fabAddMapping;
    this.main = main;
    this.recyclerViewKeyMappings = recyclerViewKeyMappings;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeyMappingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyMappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout parameters suited to that
    // parent without adding it; any attaching happens only in the next step.
    View root = inflater.inflate(R.layout.activity_key_mapping, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeyMappingBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.fab_add_mapping;
      FloatingActionButton fabAddMapping = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabAddMapping == null) {
        break missingId;
      }

      // main is the root itself, cast rather than looked up, so a root that is not a
      // CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      id = R.id.recycler_view_key_mappings;
      RecyclerView recyclerViewKeyMappings = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewKeyMappings == null) {
        break missingId;
      }

      return new ActivityKeyMappingBinding((CoordinatorLayout) rootView, appBarLayout, fabAddMapping,
          main, recyclerViewKeyMappings);
    }
    // Reached only through a break. If fab_add_mapping is absent, the message ends with a name of
    // the form package:id/fab_add_mapping, and recycler_view_key_mappings is never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
