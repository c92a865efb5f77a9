/*
 * Binds the dynamic form layout, holding its app bar and content container as typed fields.
 * inflate builds the view tree and can attach it to a parent, and bind finds both required
 * children by ID. A missing child makes bind throw with that child's resource name. The root
 * CoordinatorLayout also serves as main.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDynamicFormBinding {
  private final CoordinatorLayout rootView;

  public final AppBarLayout appBarLayout;

  public final ConstraintLayout contentDynamicForm;

  public final CoordinatorLayout main;

  private ActivityDynamicFormBinding(CoordinatorLayout rootView,
      AppBarLayout appBarLayout, ConstraintLayout contentDynamicForm,
      CoordinatorLayout main) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentDynamicForm = contentDynamicForm;
    this.main = main;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static ActivityDynamicFormBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityDynamicFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and then added if requested. attachToParent true needs a non-null
    // parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_dynamic_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDynamicFormBinding bind(View rootView) {
    int id;
    // A failed lookup jumps past the return, and id still holds the ID that failed. For example, a
    // missing content_dynamic_form is reported by that resource name.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.content_dynamic_form;
      ConstraintLayout contentDynamicForm = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentDynamicForm == null) {
        break missingId;
      }

      // main is the root cast directly, so it is always non-null once this line is reached.
      CoordinatorLayout main = (CoordinatorLayout) rootView;

      return new ActivityDynamicFormBinding((CoordinatorLayout) rootView, appBarLayout,
          contentDynamicForm, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text is the fixed prefix followed by the missing view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
