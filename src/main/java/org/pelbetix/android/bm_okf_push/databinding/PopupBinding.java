/*
 * Gives direct references to the six TextViews of the popup layout, whose root is a LinearLayout
 * rather than a ConstraintLayout. The views form main and update pairs for the creation date, the
 * lead and the title. inflate inflates the layout, can attach it to a parent, and passes the root
 * to bind. bind checks every view in a fixed order, and it either builds the binding or throws
 * naming the first missing ID.
 */
package org.pelbetix.android.bm_okf_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.pelbetix.android.bm_okf_push.R;

public final class PopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView popupCreatedateMain;

  @NonNull
  public final TextView popupCreatedateUpdate;

  @NonNull
  public final TextView popupLeadMain;

  @NonNull
  public final TextView popupLeadUpdate;

  @NonNull
  public final TextView popupTitleMain;

  @NonNull
  public final TextView popupTitleUpdate;

  private PopupBinding(@NonNull LinearLayout rootView, @NonNull TextView popupCreatedateMain,
      @NonNull TextView popupCreatedateUpdate, @NonNull TextView popupLeadMain,
      @NonNull TextView popupLeadUpdate, @NonNull TextView popupTitleMain,
      @NonNull TextView popupTitleUpdate) {
    this.rootView = rootView;
    this.popupCreatedateMain = popupCreatedateMain;
    this.popupCreatedateUpdate = popupCreatedateUpdate;
    this.popupLeadMain = popupLeadMain;
    this.popupLeadUpdate = popupLeadUpdate;
    this.popupTitleMain = popupTitleMain;
    this.popupTitleUpdate = popupTitleUpdate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done separately below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before looking up its view, so breaking out leaves the failed ID in id.
    // Lookups after the first miss are skipped.
    missingId: {
      id = R.id.popup_createdate_main;
      TextView popupCreatedateMain = ViewBindings.findChildViewById(rootView, id);
      if (popupCreatedateMain == null) {
        break missingId;
      }

      id = R.id.popup_createdate_update;
      TextView popupCreatedateUpdate = ViewBindings.findChildViewById(rootView, id);
      if (popupCreatedateUpdate == null) {
        break missingId;
      }

      id = R.id.popup_lead_main;
      TextView popupLeadMain = ViewBindings.findChildViewById(rootView, id);
      if (popupLeadMain == null) {
        break missingId;
      }

      id = R.id.popup_lead_update;
      TextView popupLeadUpdate = ViewBindings.findChildViewById(rootView, id);
      if (popupLeadUpdate == null) {
        break missingId;
      }

      id = R.id.popup_title_main;
      TextView popupTitleMain = ViewBindings.findChildViewById(rootView, id);
      if (popupTitleMain == null) {
        break missingId;
      }

      id = R.id.popup_title_update;
      TextView popupTitleUpdate = ViewBindings.findChildViewById(rootView, id);
      if (popupTitleUpdate == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A layout whose root is some other view type throws
      // ClassCastException here, even when all six text views were found.
      return new PopupBinding((LinearLayout) rootView, popupCreatedateMain, popupCreatedateUpdate,
          popupLeadMain, popupLeadUpdate, popupTitleMain, popupTitleUpdate);
    }
    // The missing ID is turned into its package:type/name resource name and reported in a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
