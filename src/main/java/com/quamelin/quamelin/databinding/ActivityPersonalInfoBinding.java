/*
 * Turns the activity_personal_info layout into one object that holds its LinearLayout root and
 * nine views, from the app bar and toolbar to the avatar, email, nickname, save and delete-account
 * rows. The inflate overloads build the tree and pass it to bind, which is the only caller of the
 * private constructor. bind resolves every child by id in a fixed order and throws, naming the
 * first one missing, so an instance always carries all nine views.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quamelin.quamelin.R;

/**
 * Typed references to the views of activity_personal_info. bind throws rather than build an
 * instance with a missing view.
 */
public final class ActivityPersonalInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final LinearLayout avatarLayout;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final EditText nicknameEditText;

  @NonNull
  public final LinearLayout saveLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout toDeleteMyAccount;

  @NonNull
  public final Toolbar toolbar;

  private ActivityPersonalInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avatarImageView,
      @NonNull LinearLayout avatarLayout, @NonNull TextView emailTextView,
      @NonNull EditText nicknameEditText, @NonNull LinearLayout saveLayout,
      @NonNull ScrollView scrollView, @NonNull LinearLayout toDeleteMyAccount,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.avatarImageView = avatarImageView;
    this.avatarLayout = avatarLayout;
    this.emailTextView = emailTextView;
    this.nicknameEditText = nicknameEditText;
    this.saveLayout = saveLayout;
    this.scrollView = scrollView;
    this.toDeleteMyAccount = toDeleteMyAccount;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that addView below runs only on request. parent still supplies
    // layout parameters, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_personal_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs only after any addView, so if a view is missing the exception leaves the root
    // already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it holds the failed view's id and later
      // views go unsearched. For example, with save_layout missing, five lookups succeed first and
      // the message names save_layout.
      id = R.id.app_bar_layout;
      // The search covers descendants of rootView at any depth but skips rootView itself.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatar_image_view;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.avatar_layout;
      LinearLayout avatarLayout = ViewBindings.findChildViewById(rootView, id);
      if (avatarLayout == null) {
        break missingId;
      }

      id = R.id.email_text_view;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.nickname_edit_text;
      EditText nicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEditText == null) {
        break missingId;
      }

      id = R.id.save_layout;
      LinearLayout saveLayout = ViewBindings.findChildViewById(rootView, id);
      if (saveLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.to_delete_my_account;
      LinearLayout toDeleteMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (toDeleteMyAccount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast without a check, so a root of another type throws ClassCastException.
      return new ActivityPersonalInfoBinding((LinearLayout) rootView, appBarLayout, avatarImageView,
          avatarLayout, emailTextView, nicknameEditText, saveLayout, scrollView, toDeleteMyAccount,
          toolbar);
    }
    // getResourceName gives the package:id/entry form, so the message names the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
