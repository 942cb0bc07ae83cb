package org.pelbetix.android.bm_okf_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.pelbetix.android.bm_okf_push.R;

/**
 * Holds typed references to the text views of the fragment_about layout, whose root is a
 * ScrollView. All nine are required, and none is null after bind.
 */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutBody;

  @NonNull
  public final TextView aboutContactEmail;

  @NonNull
  public final TextView aboutContactWeb;

  @NonNull
  public final TextView aboutCopyright;

  @NonNull
  public final TextView aboutDeveloperBody;

  @NonNull
  public final TextView aboutDeveloperContact;

  @NonNull
  public final TextView aboutDeveloperTitle;

  @NonNull
  public final TextView aboutTitle;

  @NonNull
  public final TextView textVersion;

  /**
   * All nine TextView parameters share a type. Passing them out of order compiles but swaps their
   * contents on screen.
   */
  private FragmentAboutBinding(@NonNull ScrollView rootView, @NonNull TextView aboutBody,
      @NonNull TextView aboutContactEmail, @NonNull TextView aboutContactWeb,
      @NonNull TextView aboutCopyright, @NonNull TextView aboutDeveloperBody,
      @NonNull TextView aboutDeveloperContact, @NonNull TextView aboutDeveloperTitle,
      @NonNull TextView aboutTitle, @NonNull TextView textVersion) {
    this.rootView = rootView;
    this.aboutBody = aboutBody;
    this.aboutContactEmail = aboutContactEmail;
    this.aboutContactWeb = aboutContactWeb;
    this.aboutCopyright = aboutCopyright;
    this.aboutDeveloperBody = aboutDeveloperBody;
    this.aboutDeveloperContact = aboutDeveloperContact;
    this.aboutDeveloperTitle = aboutDeveloperTitle;
    this.aboutTitle = aboutTitle;
    this.textVersion = textVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so the result is the fragment_about root. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the exception reports the first absent view.
    missingId: {
      id = R.id.about_body;
      TextView aboutBody = ViewBindings.findChildViewById(rootView, id);
      if (aboutBody == null) {
        break missingId;
      }

      id = R.id.about_contact_email;
      TextView aboutContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (aboutContactEmail == null) {
        break missingId;
      }

      id = R.id.about_contact_web;
      TextView aboutContactWeb = ViewBindings.findChildViewById(rootView, id);
      if (aboutContactWeb == null) {
        break missingId;
      }

      id = R.id.about_copyright;
      TextView aboutCopyright = ViewBindings.findChildViewById(rootView, id);
      if (aboutCopyright == null) {
        break missingId;
      }

      id = R.id.about_developer_body;
      TextView aboutDeveloperBody = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloperBody == null) {
        break missingId;
      }

      id = R.id.about_developer_contact;
      TextView aboutDeveloperContact = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloperContact == null) {
        break missingId;
      }

      id = R.id.about_developer_title;
      TextView aboutDeveloperTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloperTitle == null) {
        break missingId;
      }

      id = R.id.about_title;
      TextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.text_version;
      TextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view's root is not a ScrollView.
      return new FragmentAboutBinding((ScrollView) rootView, aboutBody, aboutContactEmail,
          aboutContactWeb, aboutCopyright, aboutDeveloperBody, aboutDeveloperContact,
          aboutDeveloperTitle, aboutTitle, textVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
