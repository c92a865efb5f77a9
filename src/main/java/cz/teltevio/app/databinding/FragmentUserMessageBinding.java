/*
 * Inflates or wraps the user message layout and exposes its title, short and detailed texts, type
 * icon, scroll area, divider, action container and buttons. inflate creates the tree and calls
 * bind. bind checks twelve children one after another and builds the holder only when all twelve
 * exist. The ConstraintLayout root is kept privately and returned by getRoot().
 */
package cz.teltevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import cz.teltevio.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentUserMessageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonDetails;

  @NonNull
  public final ImageButton buttonFullscreenToggle;

  @NonNull
  public final Button buttonPrimaryAction;

  @NonNull
  public final Button buttonShare;

  /**
   * Typed as a plain View, so whatever view carries the divider id is accepted without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconMessageType;

  @NonNull
  public final NestedScrollView mainContentScroll;

  @NonNull
  public final TextView textDetailedMessage;

  @NonNull
  public final TextView textShortMessage;

  @NonNull
  public final TextView textTitle;

  /**
   * Private, so every instance comes from bind with all twelve views present; the argument order
   * must match bind's call, since several parameters share the Button and TextView types.
   */
  private FragmentUserMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionContainer, @NonNull Button buttonClose,
      @NonNull Button buttonDetails, @NonNull ImageButton buttonFullscreenToggle,
      @NonNull Button buttonPrimaryAction, @NonNull Button buttonShare, @NonNull View divider,
      @NonNull ImageView iconMessageType, @NonNull NestedScrollView mainContentScroll,
      @NonNull TextView textDetailedMessage, @NonNull TextView textShortMessage,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.buttonClose = buttonClose;
    this.buttonDetails = buttonDetails;
    this.buttonFullscreenToggle = buttonFullscreenToggle;
    this.buttonPrimaryAction = buttonPrimaryAction;
    this.buttonShare = buttonShare;
    this.divider = divider;
    this.iconMessageType = iconMessageType;
    this.mainContentScroll = mainContentScroll;
    this.textDetailedMessage = textDetailedMessage;
    this.textShortMessage = textShortMessage;
    this.textTitle = textTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout parameters without attaching it; attaching happens only
    // in the next step and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserMessageBinding bind(@NonNull View rootView) {
    // On leaving the block early, id names the view that was not found.
    int id;
    // Lookups run in field order; the first missing id ends the block, and id then names it for
    // the throw below.
    missingId: {
      id = R.id.actionContainer;
      LinearLayout actionContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.buttonClose;
      Button buttonClose = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonDetails;
      Button buttonDetails = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonDetails == null) {
        break missingId;
      }

      id = R.id.buttonFullscreenToggle;
      // The fullscreen toggle is an ImageButton, not a Button, so a Button placed under this id
      // would throw ClassCastException here.
      ImageButton buttonFullscreenToggle = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (buttonFullscreenToggle == null) {
        break missingId;
      }

      id = R.id.buttonPrimaryAction;
      Button buttonPrimaryAction = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonPrimaryAction == null) {
        break missingId;
      }

      id = R.id.buttonShare;
      Button buttonShare = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.divider;
      // No cast and no ClassCastException risk here; only absence fails.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iconMessageType;
      ImageView iconMessageType = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconMessageType == null) {
        break missingId;
      }

      id = R.id.mainContentScroll;
      // The scroll area must be the androidx NestedScrollView; a plain ScrollView under this id
      // would fail the cast.
      NestedScrollView mainContentScroll = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (mainContentScroll == null) {
        break missingId;
      }

      id = R.id.textDetailedMessage;
      TextView textDetailedMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textDetailedMessage == null) {
        break missingId;
      }

      id = R.id.textShortMessage;
      TextView textShortMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textShortMessage == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Four Button and three TextView arguments are positional, so reordering them compiles but
      // swaps the views each field refers to.
      return new FragmentUserMessageBinding((ConstraintLayout) rootView, actionContainer,
          buttonClose, buttonDetails, buttonFullscreenToggle, buttonPrimaryAction, buttonShare,
          divider, iconMessageType, mainContentScroll, textDetailedMessage, textShortMessage,
          textTitle);
    }
    // For example, if buttonShare and textTitle are both missing, only package:id/buttonShare is
    // reported, because the lookups stop at the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
