/*
 * Turns the activity_sign_in layout into one object that holds its ScrollView root, the account
 * and password fields, the sign-in, to-sign-up and to-reset-password buttons, and the content
 * layout and top spacer. The inflate overloads build the tree and pass it to bind, which is the
 * only caller of the private constructor. bind resolves each child by id in a fixed order or
 * throws, naming the first one missing.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

/**
 * Typed references to the views of activity_sign_in. bind throws rather than build an instance
 * with a missing view.
 */
public final class ActivitySignInBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText accountEditText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final Button toResetPasswordButton;

  @NonNull
  public final Button toSignUpButton;

  @NonNull
  public final Space topSpace;

  private ActivitySignInBinding(@NonNull ScrollView rootView, @NonNull EditText accountEditText,
      @NonNull LinearLayout contentLayout, @NonNull EditText passwordEditText,
      @NonNull ScrollView scrollView, @NonNull Button signInButton,
      @NonNull Button toResetPasswordButton, @NonNull Button toSignUpButton,
      @NonNull Space topSpace) {
    this.rootView = rootView;
    this.accountEditText = accountEditText;
    this.contentLayout = contentLayout;
    this.passwordEditText = passwordEditText;
    this.scrollView = scrollView;
    this.signInButton = signInButton;
    this.toResetPasswordButton = toResetPasswordButton;
    this.toSignUpButton = toSignUpButton;
    this.topSpace = topSpace;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that addView below runs only on request. parent still supplies
    // layout parameters, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignInBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Because id is set before each search, a missing sign_in_button yields a message naming
      // sign_in_button after the three earlier lookups succeed, and the views after it are not
      // searched.
      id = R.id.account_edit_text;
      EditText accountEditText = ViewBindings.findChildViewById(rootView, id);
      if (accountEditText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.password_edit_text;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      // scrollView is the root itself, and the child lookup never examines the root, so it is
      // taken by cast. id still holds password_edit_text's id here, and a root of another type
      // throws ClassCastException instead of the missing-view message.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.sign_in_button;
      Button signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.to_reset_password_button;
      Button toResetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (toResetPasswordButton == null) {
        break missingId;
      }

      id = R.id.to_sign_up_button;
      Button toSignUpButton = ViewBindings.findChildViewById(rootView, id);
      if (toSignUpButton == null) {
        break missingId;
      }

      id = R.id.top_space;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      // The root cast here is the same object as scrollView, so scrollView and getRoot() return
      // one view.
      return new ActivitySignInBinding((ScrollView) rootView, accountEditText, contentLayout,
          passwordEditText, scrollView, signInButton, toResetPasswordButton, toSignUpButton,
          topSpace);
    }
    // getResourceName returns the package:id/entry form of the id kept from the step that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
