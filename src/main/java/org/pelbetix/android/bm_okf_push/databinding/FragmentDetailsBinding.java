/*
 * Gives the details screen typed access to the eighteen required views of the fragment_details
 * layout. inflate creates the views, optionally adds them to a parent, and passes the root to
 * bind. bind looks up each ID among the root's descendants in a fixed order and throws a
 * NullPointerException naming the first ID it cannot find. Otherwise it passes every view to the
 * private constructor, which only stores them. Because bind accepts any View, it can also wrap a
 * view inflated elsewhere, as long as that root is a LinearLayout and all eighteen IDs resolve to
 * views of the declared types.
 */
package org.pelbetix.android.bm_okf_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.pelbetix.android.bm_okf_push.R;

/**
 * Holds typed references to the views of the fragment_details layout: the main message fields,
 * the static views of the first update with their containers, the title image, the read and share
 * images and the map WebView. All fields are non-null once bind returns.
 */
public final class FragmentDetailsBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailsCategory;

  @NonNull
  public final TextView detailsContentMain;

  @NonNull
  public final TextView detailsDate;

  @NonNull
  public final TextView detailsLeadMain;

  @NonNull
  public final TextView detailsLeadUpdate;

  @NonNull
  public final TextView detailsLink;

  @NonNull
  public final TextView detailsLinkUpdate;

  @NonNull
  public final TextView detailsTitle;

  @NonNull
  public final TextView detailsTitleUpdate;

  @NonNull
  public final TextView detailsUpdate;

  /**
   * Later updates are added to this container by the fragment, after the static update views.
   */
  @NonNull
  public final LinearLayout detailsUpdateContainer;

  @NonNull
  public final TextView detailsUpdateDate;

  @NonNull
  public final ImageView readImageview;

  @NonNull
  public final ImageView sharedImageview;

  /**
   * Although the name reads like a layout, bind types this view as ImageView. The layout's view
   * with ID title_layout must therefore be an ImageView, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView titleLayout;

  @NonNull
  public final LinearLayout updateContainerSchema;

  @NonNull
  public final LinearLayout updateLayout;

  @NonNull
  public final WebView webView;

  /**
   * Most parameters share the TextView type. A swapped argument compiles but shows text in the
   * wrong view, so the order must match bind.
   */
  private FragmentDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView detailsCategory,
      @NonNull TextView detailsContentMain, @NonNull TextView detailsDate,
      @NonNull TextView detailsLeadMain, @NonNull TextView detailsLeadUpdate,
      @NonNull TextView detailsLink, @NonNull TextView detailsLinkUpdate,
      @NonNull TextView detailsTitle, @NonNull TextView detailsTitleUpdate,
      @NonNull TextView detailsUpdate, @NonNull LinearLayout detailsUpdateContainer,
      @NonNull TextView detailsUpdateDate, @NonNull ImageView readImageview,
      @NonNull ImageView sharedImageview, @NonNull ImageView titleLayout,
      @NonNull LinearLayout updateContainerSchema, @NonNull LinearLayout updateLayout,
      @NonNull WebView webView) {
    // Only stores references. Nothing is checked here, because bind has already stopped at any
    // view that was missing.
    this.rootView = rootView;
    this.detailsCategory = detailsCategory;
    this.detailsContentMain = detailsContentMain;
    this.detailsDate = detailsDate;
    this.detailsLeadMain = detailsLeadMain;
    this.detailsLeadUpdate = detailsLeadUpdate;
    this.detailsLink = detailsLink;
    this.detailsLinkUpdate = detailsLinkUpdate;
    this.detailsTitle = detailsTitle;
    this.detailsTitleUpdate = detailsTitleUpdate;
    this.detailsUpdate = detailsUpdate;
    this.detailsUpdateContainer = detailsUpdateContainer;
    this.detailsUpdateDate = detailsUpdateDate;
    this.readImageview = readImageview;
    this.sharedImageview = sharedImageview;
    this.titleLayout = titleLayout;
    this.updateContainerSchema = updateContainerSchema;
    this.updateLayout = updateLayout;
    this.webView = webView;
  }

  /**
   * Returns the same LinearLayout that was passed to bind, which is the view to hand to the host,
   * for example from a fragment's onCreateView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout params are ignored and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the fragment_details root. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_details, parent, false);
    // Adding the root after inflation keeps the layout params the inflater built for parent. The
    // view passed to bind stays the fragment_details root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path, whether attached or not, ends in bind, so a missing view fails here at creation
    // time.
    return bind(root);
  }

  /**
   * Each typed local is cast on assignment. If a view of another class carries one of these IDs,
   * bind throws ClassCastException and does not return.
   */
  @NonNull
  public static FragmentDetailsBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that its last value survives break and identifies the
    // lookup that failed.
    int id;
    // id holds the lookup in progress, so the exception names the first missing view in the order
    // below.
    missingId: {
      // The lookups follow this fixed order. For example, if both details_title and webView are
      // absent, the exception names details_title, the earlier of the two.
      id = R.id.details_category;
      TextView detailsCategory = ViewBindings.findChildViewById(rootView, id);
      if (detailsCategory == null) {
        break missingId;
      }

      id = R.id.details_content_main;
      TextView detailsContentMain = ViewBindings.findChildViewById(rootView, id);
      if (detailsContentMain == null) {
        break missingId;
      }

      id = R.id.details_date;
      TextView detailsDate = ViewBindings.findChildViewById(rootView, id);
      if (detailsDate == null) {
        break missingId;
      }

      id = R.id.details_lead_main;
      TextView detailsLeadMain = ViewBindings.findChildViewById(rootView, id);
      if (detailsLeadMain == null) {
        break missingId;
      }

      id = R.id.details_lead_update;
      TextView detailsLeadUpdate = ViewBindings.findChildViewById(rootView, id);
      if (detailsLeadUpdate == null) {
        break missingId;
      }

      id = R.id.details_link;
      TextView detailsLink = ViewBindings.findChildViewById(rootView, id);
      if (detailsLink == null) {
        break missingId;
      }

      id = R.id.details_link_update;
      TextView detailsLinkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (detailsLinkUpdate == null) {
        break missingId;
      }

      id = R.id.details_title;
      TextView detailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailsTitle == null) {
        break missingId;
      }

      id = R.id.details_title_update;
      TextView detailsTitleUpdate = ViewBindings.findChildViewById(rootView, id);
      if (detailsTitleUpdate == null) {
        break missingId;
      }

      id = R.id.details_update;
      TextView detailsUpdate = ViewBindings.findChildViewById(rootView, id);
      if (detailsUpdate == null) {
        break missingId;
      }

      id = R.id.details_update_container;
      // Typed as LinearLayout, so the layout must declare details_update_container on a
      // LinearLayout or one of its subclasses.
      LinearLayout detailsUpdateContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsUpdateContainer == null) {
        break missingId;
      }

      id = R.id.details_update_date;
      TextView detailsUpdateDate = ViewBindings.findChildViewById(rootView, id);
      if (detailsUpdateDate == null) {
        break missingId;
      }

      id = R.id.read_imageview;
      ImageView readImageview = ViewBindings.findChildViewById(rootView, id);
      if (readImageview == null) {
        break missingId;
      }

      id = R.id.shared_imageview;
      ImageView sharedImageview = ViewBindings.findChildViewById(rootView, id);
      if (sharedImageview == null) {
        break missingId;
      }

      id = R.id.title_layout;
      ImageView titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.update_container_schema;
      LinearLayout updateContainerSchema = ViewBindings.findChildViewById(rootView, id);
      if (updateContainerSchema == null) {
        break missingId;
      }

      id = R.id.update_layout;
      LinearLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      // The last lookup; getting past it means all eighteen views were found.
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view's root is not a LinearLayout.
      return new FragmentDetailsBinding((LinearLayout) rootView, detailsCategory,
          detailsContentMain, detailsDate, detailsLeadMain, detailsLeadUpdate, detailsLink,
          detailsLinkUpdate, detailsTitle, detailsTitleUpdate, detailsUpdate,
          detailsUpdateContainer, detailsUpdateDate, readImageview, sharedImageview, titleLayout,
          updateContainerSchema, updateLayout, webView);
    }
    // getResourceName returns the full package:id/name form, so the message shows which layout ID
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
