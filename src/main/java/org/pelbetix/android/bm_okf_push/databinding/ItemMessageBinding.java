/*
 * Gives direct references to the views of the item_message layout, whose root is a
 * ConstraintLayout. inflate inflates the layout, can attach it to a parent, and passes the root to
 * bind. bind finds 13 required children by ID and takes the root itself as itemView. It returns a
 * filled binding, or throws naming the first ID it could not find. Several views come in pairs:
 * itemLayout, textDate, textLead and textTitle each have a counterpart with an Update suffix, and
 * both members of each pair are required.
 */
package org.pelbetix.android.bm_okf_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.pelbetix.android.bm_okf_push.R;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout item;

  @NonNull
  public final TextView itemGroup;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final LinearLayout itemLayoutUpdate;

  /**
   * Not a child view: bind assigns the root itself here, so this field and getRoot return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout itemView;

  /**
   * Two required ImageViews, readImageview and refreshImageview. bind checks them after the four
   * layouts and the group text.
   */
  @NonNull
  public final ImageView readImageview;

  @NonNull
  public final ImageView refreshImageview;

  @NonNull
  public final TextView textCategory;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDateUpdate;

  @NonNull
  public final TextView textLead;

  @NonNull
  public final TextView textLeadUpdate;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTitleUpdate;

  private ItemMessageBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout item,
      @NonNull TextView itemGroup, @NonNull LinearLayout itemLayout,
      @NonNull LinearLayout itemLayoutUpdate, @NonNull ConstraintLayout itemView,
      @NonNull ImageView readImageview, @NonNull ImageView refreshImageview,
      @NonNull TextView textCategory, @NonNull TextView textDate, @NonNull TextView textDateUpdate,
      @NonNull TextView textLead, @NonNull TextView textLeadUpdate, @NonNull TextView textTitle,
      @NonNull TextView textTitleUpdate) {
    this.rootView = rootView;
    this.item = item;
    this.itemGroup = itemGroup;
    this.itemLayout = itemLayout;
    this.itemLayoutUpdate = itemLayoutUpdate;
    this.itemView = itemView;
    this.readImageview = readImageview;
    this.refreshImageview = refreshImageview;
    this.textCategory = textCategory;
    this.textDate = textDate;
    this.textDateUpdate = textDateUpdate;
    this.textLead = textLead;
    this.textLeadUpdate = textLeadUpdate;
    this.textTitle = textTitle;
    this.textTitleUpdate = textTitleUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, with no attaching. When attachToParent is true,
    // parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that was not found. The
    // first missing view in this order is the one reported.
    missingId: {
      id = R.id.item;
      LinearLayout item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_group;
      TextView itemGroup = ViewBindings.findChildViewById(rootView, id);
      if (itemGroup == null) {
        break missingId;
      }

      id = R.id.item_layout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      // itemLayout is checked before itemLayoutUpdate. If both are absent, the error names
      // item_layout.
      id = R.id.item_layout_update;
      LinearLayout itemLayoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (itemLayoutUpdate == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because the child lookup walks only the
      // descendants of rootView and would not match its own ID. A root of another type throws
      // ClassCastException here, before the lookups below it run.
      ConstraintLayout itemView = (ConstraintLayout) rootView;

      id = R.id.read_imageview;
      ImageView readImageview = ViewBindings.findChildViewById(rootView, id);
      if (readImageview == null) {
        break missingId;
      }

      id = R.id.refresh_imageview;
      ImageView refreshImageview = ViewBindings.findChildViewById(rootView, id);
      if (refreshImageview == null) {
        break missingId;
      }

      id = R.id.text_category;
      TextView textCategory = ViewBindings.findChildViewById(rootView, id);
      if (textCategory == null) {
        break missingId;
      }

      id = R.id.text_date;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.text_date_update;
      TextView textDateUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textDateUpdate == null) {
        break missingId;
      }

      id = R.id.text_lead;
      TextView textLead = ViewBindings.findChildViewById(rootView, id);
      if (textLead == null) {
        break missingId;
      }

      id = R.id.text_lead_update;
      TextView textLeadUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textLeadUpdate == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // Last of the Update views. If only this one is missing, all twelve earlier lookups have
      // already succeeded.
      id = R.id.text_title_update;
      TextView textTitleUpdate = ViewBindings.findChildViewById(rootView, id);
      if (textTitleUpdate == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field, and the result is the same
      // object as itemView.
      return new ItemMessageBinding((ConstraintLayout) rootView, item, itemGroup, itemLayout,
          itemLayoutUpdate, itemView, readImageview, refreshImageview, textCategory, textDate,
          textDateUpdate, textLead, textLeadUpdate, textTitle, textTitleUpdate);
    }
    // Turns the ID left in id into its package:type/name resource name, then raises a
    // NullPointerException with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
