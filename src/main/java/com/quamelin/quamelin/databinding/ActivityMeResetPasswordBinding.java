/*
 * Turns the activity_me_reset_password layout into one object that holds its LinearLayout root and
 * ten views of the reset form, from the app bar and toolbar to the text fields and the send-code
 * controls. The inflate overloads build the tree from the layout resource and pass it to bind,
 * which is the only caller of the private constructor. bind resolves every child by id in a fixed
 * order. It either builds the instance or throws with the name of the first id it could not find.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quamelin.quamelin.R;

/**
 * Typed references to the views of activity_me_reset_password. bind throws rather than build an
 * instance with a missing view.
 */
public final class ActivityMeResetPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final EditText confirmPasswordEditText;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final LinearLayout resetPasswordLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button sendVerificationCodeButton;

  @NonNull
  public final ImageView sendVerificationCodeImageView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText verificationCodeEditText;

  private ActivityMeResetPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull EditText confirmPasswordEditText,
      @NonNull EditText emailEditText, @NonNull EditText passwordEditText,
      @NonNull LinearLayout resetPasswordLayout, @NonNull ScrollView scrollView,
      @NonNull Button sendVerificationCodeButton, @NonNull ImageView sendVerificationCodeImageView,
      @NonNull Toolbar toolbar, @NonNull EditText verificationCodeEditText) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.emailEditText = emailEditText;
    this.passwordEditText = passwordEditText;
    this.resetPasswordLayout = resetPasswordLayout;
    this.scrollView = scrollView;
    this.sendVerificationCodeButton = sendVerificationCodeButton;
    this.sendVerificationCodeImageView = sendVerificationCodeImageView;
    this.toolbar = toolbar;
    this.verificationCodeEditText = verificationCodeEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMeResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMeResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that addView below runs only on request. parent still supplies
    // layout parameters, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_me_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMeResetPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Each step stores the id before searching, so after a break, id names the view that failed
      // and later views are never searched. For example, with scroll_view missing, the five
      // lookups before it succeed and the message names scroll_view.
      id = R.id.app_bar_layout;
      // findChildViewById searches the tree below rootView but not rootView itself. Nested views
      // are found at any depth, but an id set on the root is not.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.confirm_password_edit_text;
      EditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEditText == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.reset_password_layout;
      LinearLayout resetPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordLayout == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.send_verification_code_button;
      Button sendVerificationCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (sendVerificationCodeButton == null) {
        break missingId;
      }

      id = R.id.send_verification_code_image_view;
      ImageView sendVerificationCodeImageView = ViewBindings.findChildViewById(rootView, id);
      if (sendVerificationCodeImageView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.verification_code_edit_text;
      EditText verificationCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeEditText == null) {
        break missingId;
      }

      // The root is cast without a check here. A root of another type throws ClassCastException
      // rather than the missing-view error.
      return new ActivityMeResetPasswordBinding((LinearLayout) rootView, appBarLayout,
          confirmPasswordEditText, emailEditText, passwordEditText, resetPasswordLayout, scrollView,
          sendVerificationCodeButton, sendVerificationCodeImageView, toolbar,
          verificationCodeEditText);
    }
    // getResourceName gives the full name in package:id/entry form, so the message identifies the
    // exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
