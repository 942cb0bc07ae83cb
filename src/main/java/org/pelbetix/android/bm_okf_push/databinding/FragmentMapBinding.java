/*
 * Gives direct references to the views of the fragment_map layout: ten numbered item layouts, ten
 * matching border layouts, three image views, a scroll view and a WebView. inflate inflates the
 * layout, attaches it to a parent if asked, and passes the root to bind. bind looks up all 25
 * children by ID in one fixed order and builds the binding only when every one is present.
 * Otherwise it throws, naming the first missing ID. The root must be a ConstraintLayout, because
 * bind casts it. Every child field is public and final, so callers read the views straight off the
 * binding.
 */
package org.pelbetix.android.bm_okf_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.pelbetix.android.bm_okf_push.R;

public final class FragmentMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The numbered layouts are declared in text order, 1 then 10 then 2 up to 9. The constructor
   * parameters and the lookups in bind follow that same order.
   */
  @NonNull
  public final LinearLayout mapItemLayout1;

  @NonNull
  public final LinearLayout mapItemLayout10;

  @NonNull
  public final LinearLayout mapItemLayout2;

  @NonNull
  public final LinearLayout mapItemLayout3;

  @NonNull
  public final LinearLayout mapItemLayout4;

  @NonNull
  public final LinearLayout mapItemLayout5;

  @NonNull
  public final LinearLayout mapItemLayout6;

  @NonNull
  public final LinearLayout mapItemLayout7;

  @NonNull
  public final LinearLayout mapItemLayout8;

  @NonNull
  public final LinearLayout mapItemLayout9;

  /**
   * Border layouts, numbered 1 to 10 in the same text order as the item layouts. Each is required,
   * just like its item layout.
   */
  @NonNull
  public final LinearLayout mapItemLayoutBorder1;

  @NonNull
  public final LinearLayout mapItemLayoutBorder10;

  @NonNull
  public final LinearLayout mapItemLayoutBorder2;

  @NonNull
  public final LinearLayout mapItemLayoutBorder3;

  @NonNull
  public final LinearLayout mapItemLayoutBorder4;

  @NonNull
  public final LinearLayout mapItemLayoutBorder5;

  @NonNull
  public final LinearLayout mapItemLayoutBorder6;

  @NonNull
  public final LinearLayout mapItemLayoutBorder7;

  @NonNull
  public final LinearLayout mapItemLayoutBorder8;

  @NonNull
  public final LinearLayout mapItemLayoutBorder9;

  /**
   * The three ImageViews, mapList, mapListCancel and refreshMap, are required in the same way as
   * the layouts. None of them may be absent.
   */
  @NonNull
  public final ImageView mapList;

  @NonNull
  public final ImageView mapListCancel;

  @NonNull
  public final ScrollView mapScrollView;

  @NonNull
  public final ImageView refreshMap;

  /**
   * Found by the ID webView, which keeps its mixed case, unlike the underscored IDs of the other
   * views.
   */
  @NonNull
  public final WebView webView;

  /**
   * Only bind calls this, after every lookup has succeeded, so each field is non-null. All twenty
   * layout parameters share the type LinearLayout, so a swapped argument would still compile. They
   * must be passed in exactly the declared order.
   */
  private FragmentMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout mapItemLayout1, @NonNull LinearLayout mapItemLayout10,
      @NonNull LinearLayout mapItemLayout2, @NonNull LinearLayout mapItemLayout3,
      @NonNull LinearLayout mapItemLayout4, @NonNull LinearLayout mapItemLayout5,
      @NonNull LinearLayout mapItemLayout6, @NonNull LinearLayout mapItemLayout7,
      @NonNull LinearLayout mapItemLayout8, @NonNull LinearLayout mapItemLayout9,
      @NonNull LinearLayout mapItemLayoutBorder1, @NonNull LinearLayout mapItemLayoutBorder10,
      @NonNull LinearLayout mapItemLayoutBorder2, @NonNull LinearLayout mapItemLayoutBorder3,
      @NonNull LinearLayout mapItemLayoutBorder4, @NonNull LinearLayout mapItemLayoutBorder5,
      @NonNull LinearLayout mapItemLayoutBorder6, @NonNull LinearLayout mapItemLayoutBorder7,
      @NonNull LinearLayout mapItemLayoutBorder8, @NonNull LinearLayout mapItemLayoutBorder9,
      @NonNull ImageView mapList, @NonNull ImageView mapListCancel,
      @NonNull ScrollView mapScrollView, @NonNull ImageView refreshMap, @NonNull WebView webView) {
    this.rootView = rootView;
    this.mapItemLayout1 = mapItemLayout1;
    this.mapItemLayout10 = mapItemLayout10;
    this.mapItemLayout2 = mapItemLayout2;
    this.mapItemLayout3 = mapItemLayout3;
    this.mapItemLayout4 = mapItemLayout4;
    this.mapItemLayout5 = mapItemLayout5;
    this.mapItemLayout6 = mapItemLayout6;
    this.mapItemLayout7 = mapItemLayout7;
    this.mapItemLayout8 = mapItemLayout8;
    this.mapItemLayout9 = mapItemLayout9;
    this.mapItemLayoutBorder1 = mapItemLayoutBorder1;
    this.mapItemLayoutBorder10 = mapItemLayoutBorder10;
    this.mapItemLayoutBorder2 = mapItemLayoutBorder2;
    this.mapItemLayoutBorder3 = mapItemLayoutBorder3;
    this.mapItemLayoutBorder4 = mapItemLayoutBorder4;
    this.mapItemLayoutBorder5 = mapItemLayoutBorder5;
    this.mapItemLayoutBorder6 = mapItemLayoutBorder6;
    this.mapItemLayoutBorder7 = mapItemLayoutBorder7;
    this.mapItemLayoutBorder8 = mapItemLayoutBorder8;
    this.mapItemLayoutBorder9 = mapItemLayoutBorder9;
    this.mapList = mapList;
    this.mapListCancel = mapListCancel;
    this.mapScrollView = mapScrollView;
    this.refreshMap = refreshMap;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind was given. It does not inflate anything or look
    // anything up again.
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Passing
    // false here leaves the attaching to the step below.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so in that case parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before its lookup. A break from any step therefore leaves id naming the
    // view that failed, and later lookups are skipped.
    missingId: {
      // Lookups follow field order. If map_item_layout10 and map_item_layout2 are both absent, the
      // error names map_item_layout10, because it is checked first.
      id = R.id.map_item_layout1;
      LinearLayout mapItemLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout1 == null) {
        break missingId;
      }

      id = R.id.map_item_layout10;
      LinearLayout mapItemLayout10 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout10 == null) {
        break missingId;
      }

      id = R.id.map_item_layout2;
      LinearLayout mapItemLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout2 == null) {
        break missingId;
      }

      id = R.id.map_item_layout3;
      LinearLayout mapItemLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout3 == null) {
        break missingId;
      }

      id = R.id.map_item_layout4;
      LinearLayout mapItemLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout4 == null) {
        break missingId;
      }

      id = R.id.map_item_layout5;
      LinearLayout mapItemLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout5 == null) {
        break missingId;
      }

      id = R.id.map_item_layout6;
      LinearLayout mapItemLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout6 == null) {
        break missingId;
      }

      id = R.id.map_item_layout7;
      LinearLayout mapItemLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout7 == null) {
        break missingId;
      }

      id = R.id.map_item_layout8;
      LinearLayout mapItemLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout8 == null) {
        break missingId;
      }

      id = R.id.map_item_layout9;
      LinearLayout mapItemLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayout9 == null) {
        break missingId;
      }

      // The border layouts use the same pattern and the same 1, 10, 2 to 9 order as the item
      // layouts above.
      id = R.id.map_item_layout_border1;
      LinearLayout mapItemLayoutBorder1 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder1 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border10;
      LinearLayout mapItemLayoutBorder10 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder10 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border2;
      LinearLayout mapItemLayoutBorder2 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder2 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border3;
      LinearLayout mapItemLayoutBorder3 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder3 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border4;
      LinearLayout mapItemLayoutBorder4 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder4 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border5;
      LinearLayout mapItemLayoutBorder5 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder5 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border6;
      LinearLayout mapItemLayoutBorder6 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder6 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border7;
      LinearLayout mapItemLayoutBorder7 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder7 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border8;
      LinearLayout mapItemLayoutBorder8 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder8 == null) {
        break missingId;
      }

      id = R.id.map_item_layout_border9;
      LinearLayout mapItemLayoutBorder9 = ViewBindings.findChildViewById(rootView, id);
      if (mapItemLayoutBorder9 == null) {
        break missingId;
      }

      // Image and scroll views are checked after all twenty layouts, so a missing image is
      // reported only when every layout was found.
      id = R.id.map_list;
      ImageView mapList = ViewBindings.findChildViewById(rootView, id);
      if (mapList == null) {
        break missingId;
      }

      id = R.id.map_list_cancel;
      ImageView mapListCancel = ViewBindings.findChildViewById(rootView, id);
      if (mapListCancel == null) {
        break missingId;
      }

      id = R.id.map_scroll_view;
      ScrollView mapScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mapScrollView == null) {
        break missingId;
      }

      id = R.id.refresh_map;
      ImageView refreshMap = ViewBindings.findChildViewById(rootView, id);
      if (refreshMap == null) {
        break missingId;
      }

      // Last lookup. A missing WebView is reported only when the other 24 views were all found.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all 25 lookups found a view. The cast of the root throws
      // ClassCastException if the root of the layout is not a ConstraintLayout.
      return new FragmentMapBinding((ConstraintLayout) rootView, mapItemLayout1, mapItemLayout10,
          mapItemLayout2, mapItemLayout3, mapItemLayout4, mapItemLayout5, mapItemLayout6,
          mapItemLayout7, mapItemLayout8, mapItemLayout9, mapItemLayoutBorder1, mapItemLayoutBorder10,
          mapItemLayoutBorder2, mapItemLayoutBorder3, mapItemLayoutBorder4, mapItemLayoutBorder5,
          mapItemLayoutBorder6, mapItemLayoutBorder7, mapItemLayoutBorder8, mapItemLayoutBorder9,
          mapList, mapListCancel, mapScrollView, refreshMap, webView);
    }
    // Turns the numeric ID left in id into its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the resource name. This way, a
    // layout that lost or renamed a required ID fails inside bind rather than at a later field
    // access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
