package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quamelin.quamelin.R;

/**
 * Typed references to the views of fragment_me. bind throws rather than build an instance with a
 * missing view.
 */
public final class FragmentMeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout aboutUsLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final TextView nicknameTextView;

  @NonNull
  public final LinearLayout personalInfoLayout;

  @NonNull
  public final LinearLayout resetPasswordLayout;

  @NonNull
  public final LinearLayout signOutLayout;

  private FragmentMeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutUsLayout,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avatarImageView,
      @NonNull TextView nicknameTextView, @NonNull LinearLayout personalInfoLayout,
      @NonNull LinearLayout resetPasswordLayout, @NonNull LinearLayout signOutLayout) {
    this.rootView = rootView;
    this.aboutUsLayout = aboutUsLayout;
    this.appBarLayout = appBarLayout;
    this.avatarImageView = avatarImageView;
    this.nicknameTextView = nicknameTextView;
    this.personalInfoLayout = personalInfoLayout;
    this.resetPasswordLayout = resetPasswordLayout;
    this.signOutLayout = signOutLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.about_us_layout;
      LinearLayout aboutUsLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutUsLayout == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image_view;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.nickname_text_view;
      TextView nicknameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nicknameTextView == null) {
        break missingId;
      }

      id = R.id.personal_info_layout;
      LinearLayout personalInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (personalInfoLayout == null) {
        break missingId;
      }

      id = R.id.reset_password_layout;
      LinearLayout resetPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordLayout == null) {
        break missingId;
      }

      id = R.id.sign_out_layout;
      LinearLayout signOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (signOutLayout == null) {
        break missingId;
      }

      return new FragmentMeBinding((LinearLayout) rootView, aboutUsLayout, appBarLayout,
          avatarImageView, nicknameTextView, personalInfoLayout, resetPasswordLayout,
          signOutLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
