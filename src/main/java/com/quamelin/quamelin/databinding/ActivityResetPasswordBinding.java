/*
 * Turns the activity_reset_password layout into one object that holds its ScrollView root and
 * eleven views, from the content layout and the email, code and password fields to the send-code,
 * reset and sign-in buttons. The inflate overloads build the tree and hand it to bind, which is
 * the only caller of the private constructor. bind resolves ten children by id in a fixed order
 * and throws, naming the first missing one. The scrollView field is the root itself, so scrollView
 * and getRoot() return the same object.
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
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

/**
 * Typed references to the views of activity_reset_password. bind throws rather than build an
 * instance with a missing view.
 */
public final class ActivityResetPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText confirmPasswordEditText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final Button resetPasswordButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button sendVerificationCodeButton;

  @NonNull
  public final ImageView sendVerificationCodeImageView;

  @NonNull
  public final Button toSignInButton;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final EditText verificationCodeEditText;

  private ActivityResetPasswordBinding(@NonNull ScrollView rootView,
      @NonNull EditText confirmPasswordEditText, @NonNull LinearLayout contentLayout,
      @NonNull EditText emailEditText, @NonNull EditText passwordEditText,
      @NonNull Button resetPasswordButton, @NonNull ScrollView scrollView,
      @NonNull Button sendVerificationCodeButton, @NonNull ImageView sendVerificationCodeImageView,
      @NonNull Button toSignInButton, @NonNull Space topSpace,
      @NonNull EditText verificationCodeEditText) {
    this.rootView = rootView;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.contentLayout = contentLayout;
    this.emailEditText = emailEditText;
    this.passwordEditText = passwordEditText;
    this.resetPasswordButton = resetPasswordButton;
    this.scrollView = scrollView;
    this.sendVerificationCodeButton = sendVerificationCodeButton;
    this.sendVerificationCodeImageView = sendVerificationCodeImageView;
    this.toSignInButton = toSignInButton;
    this.topSpace = topSpace;
    this.verificationCodeEditText = verificationCodeEditText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that addView below runs only on request. parent still supplies
    // layout parameters, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityResetPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // id is assigned before every search, so a break leaves it naming the failed view. For
      // example, with reset_password_button missing, four lookups succeed and the message names
      // reset_password_button.
      id = R.id.confirm_password_edit_text;
      // The lookup searches only below rootView, so views at any depth are found, but an id set on
      // the root itself is not.
      EditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEditText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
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

      id = R.id.reset_password_button;
      Button resetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      // scrollView is the root, not a child, so it is taken by cast because the child lookup skips
      // the root. id is not updated here, and a root that is not a ScrollView throws
      // ClassCastException rather than the missing-view message.
      ScrollView scrollView = (ScrollView) rootView;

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

      id = R.id.to_sign_in_button;
      Button toSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (toSignInButton == null) {
        break missingId;
      }

      id = R.id.top_space;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.verification_code_edit_text;
      EditText verificationCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (verificationCodeEditText == null) {
        break missingId;
      }

      // This casts the same object as scrollView, so the rootView and scrollView fields refer to
      // one view.
      return new ActivityResetPasswordBinding((ScrollView) rootView, confirmPasswordEditText,
          contentLayout, emailEditText, passwordEditText, resetPasswordButton, scrollView,
          sendVerificationCodeButton, sendVerificationCodeImageView, toSignInButton, topSpace,
          verificationCodeEditText);
    }
    // getResourceName returns the package:id/entry form of the id kept from the step that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
