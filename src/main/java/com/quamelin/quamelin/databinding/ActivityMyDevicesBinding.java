/*
 * Turns the activity_my_devices layout into one object that holds its LinearLayout root, the app
 * bar, the toolbar and a RecyclerView. The inflate overloads build the tree and hand it to bind,
 * which is the only caller of the private constructor. bind either resolves all three children or
 * throws with the id of the first one missing.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quamelin.quamelin.R;

/**
 * Typed references to the views of activity_my_devices. Every field is non-null once an instance
 * exists, since bind throws rather than construct with a missing view.
 */
public final class ActivityMyDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView myDevicesRecyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMyDevicesBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RecyclerView myDevicesRecyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.myDevicesRecyclerView = myDevicesRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so attachment happens only below and only on request. If
    // attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.activity_my_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyDevicesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Order matters for the report. If both the RecyclerView and the toolbar are missing, only
      // my_devices_recycler_view is named, because the search stops at the first failure.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.my_devices_recycler_view;
      RecyclerView myDevicesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (myDevicesRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This cast is unchecked, so a root of any other type throws ClassCastException.
      return new ActivityMyDevicesBinding((LinearLayout) rootView, appBarLayout,
          myDevicesRecyclerView, toolbar);
    }
    // getResourceName returns the package:id/entry form of the id kept from the step that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
