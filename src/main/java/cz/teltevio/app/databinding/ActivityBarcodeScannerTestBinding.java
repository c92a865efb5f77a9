/*
 * Binds the views of the barcode scanner test layout to typed fields. inflate expands the layout
 * and can add it to a parent, then bind looks up each required child by ID and builds an immutable
 * binding. If any child is absent, bind fails with that ID's resource name. The root LinearLayout
 * is also exposed as the main field.
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityBarcodeScannerTestBinding {
  /**
   * Same object as the public main field; getRoot returns it.
   */
  private final LinearLayout rootView;

  public final AppBarLayout appBarLayout;

  public final LinearLayout bottomControlsContainer;

  public final Button buttonScan;

  public final ConstraintLayout contentBarcodeScanner;

  public final LinearLayout main;

  public final Switch switchMultiScan;

  public final Switch switchScannerEnabled;

  public final TextView textViewScannedData;

  private ActivityBarcodeScannerTestBinding(LinearLayout rootView,
      AppBarLayout appBarLayout, LinearLayout bottomControlsContainer,
      Button buttonScan, ConstraintLayout contentBarcodeScanner,
      LinearLayout main, Switch switchMultiScan,
      Switch switchScannerEnabled, TextView textViewScannedData) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bottomControlsContainer = bottomControlsContainer;
    this.buttonScan = buttonScan;
    this.contentBarcodeScanner = contentBarcodeScanner;
    this.main = main;
    this.switchMultiScan = switchMultiScan;
    this.switchScannerEnabled = switchScannerEnabled;
    this.textViewScannedData = textViewScannedData;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBarcodeScannerTestBinding inflate(LayoutInflater inflater) {
    // With a null parent and false, the addView branch below is never reached.
    return inflate(inflater, null, false);
  }

  public static ActivityBarcodeScannerTestBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and then added by hand, so a given parent still supplies
    // layout params. Passing attachToParent true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.activity_barcode_scanner_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBarcodeScannerTestBinding bind(View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out while id still holds the ID just tried, so the
    // exception below names that view. For example, if switchMultiScan is absent, id equals
    // R.id.switchMultiScan and the message ends with its resource name.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bottomControlsContainer;
      LinearLayout bottomControlsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsContainer == null) {
        break missingId;
      }

      id = R.id.buttonScan;
      Button buttonScan = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonScan == null) {
        break missingId;
      }

      id = R.id.content_barcode_scanner;
      ConstraintLayout contentBarcodeScanner = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentBarcodeScanner == null) {
        break missingId;
      }

      // No lookup is needed because main is the root itself. The cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.switchMultiScan;
      Switch switchMultiScan = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (switchMultiScan == null) {
        break missingId;
      }

      id = R.id.switchScannerEnabled;
      Switch switchScannerEnabled = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (switchScannerEnabled == null) {
        break missingId;
      }

      id = R.id.textViewScannedData;
      TextView textViewScannedData = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textViewScannedData == null) {
        break missingId;
      }

      return new ActivityBarcodeScannerTestBinding((LinearLayout) rootView, appBarLayout,
          bottomControlsContainer, buttonScan, contentBarcodeScanner, main, switchMultiScan,
          switchScannerEnabled, textViewScannedData);
    }
    // Reached only through a break, so id always refers to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
