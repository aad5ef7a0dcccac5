/*
 * Gives typed access to the sign-up screen's views. inflate loads the activity_sign_up layout and
 * hands its root to bind, which looks up each required child by id; the private constructor stores
 * the results in public final fields. Callers either inflate a fresh tree or bind one already
 * inflated, then use getRoot as the content view and the fields to reach the inputs and buttons.
 * bind fails with a NullPointerException naming the first missing id, so a returned instance has
 * every field set. The root must be a ScrollView, and the scrollView field holds that same root
 * object.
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

public final class ActivitySignUpBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is the same object as scrollView, and getRoot returns it typed
   * as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText confirmPasswordEditText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final EditText invitationCodeEditText;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final EditText nicknameEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button sendVerificationCodeButton;

  @NonNull
  public final ImageView sendVerificationCodeImageView;

  @NonNull
  public final Button signUpButton;

  @NonNull
  public final Button toSignInButton;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final EditText verificationCodeEditText;

  /**
   * Private, so instances come only from bind, after each view has been found.
   */
  private ActivitySignUpBinding(@NonNull ScrollView rootView,
      @NonNull EditText confirmPasswordEditText, @NonNull LinearLayout contentLayout,
      @NonNull EditText emailEditText, @NonNull EditText invitationCodeEditText,
      @NonNull ImageView logoImageView, @NonNull EditText nicknameEditText,
      @NonNull EditText passwordEditText, @NonNull ScrollView scrollView,
      @NonNull Button sendVerificationCodeButton,
      @NonNull ImageView sendVerificationCodeImageView, @NonNull Button signUpButton,
      @NonNull Button toSignInButton, @NonNull Space topSpace,
      @NonNull EditText verificationCodeEditText) {
    this.rootView = rootView;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.contentLayout = contentLayout;
    this.emailEditText = emailEditText;
    this.invitationCodeEditText = invitationCodeEditText;
    this.logoImageView = logoImageView;
    this.nicknameEditText = nicknameEditText;
    this.passwordEditText = passwordEditText;
    this.scrollView = scrollView;
    this.sendVerificationCodeButton = sendVerificationCodeButton;
    this.sendVerificationCodeImageView = sendVerificationCodeImageView;
    this.signUpButton = signUpButton;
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
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build the root's layout
    // params from it, while attaching is left to the explicit addView below. attachToParent true
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignUpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each step stores its id before searching, so a break carries the id of the view that failed.
    // Lookups run in this order, so if email_edit_text and password_edit_text are both missing,
    // the exception names email_edit_text.
    missingId: {
      id = R.id.confirm_password_edit_text;
      // The local's declared type fixes the cast of the generic result. A view with this id but
      // another class throws ClassCastException instead of reaching the missing-id path.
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

      id = R.id.invitation_code_edit_text;
      EditText invitationCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeEditText == null) {
        break missingId;
      }

      id = R.id.logo_image_view;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.nickname_edit_text;
      EditText nicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEditText == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      // The root is not one of its own children, so it cannot be found by a child lookup and is
      // cast instead. A root of any other class throws ClassCastException here, once the first
      // seven views have been found.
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

      id = R.id.sign_up_button;
      Button signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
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

      // Reached only when all thirteen lookups succeeded.
      return new ActivitySignUpBinding((ScrollView) rootView, confirmPasswordEditText, contentLayout,
          emailEditText, invitationCodeEditText, logoImageView, nicknameEditText, passwordEditText,
          scrollView, sendVerificationCodeButton, sendVerificationCodeImageView, signUpButton,
          toSignInButton, topSpace, verificationCodeEditText);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
