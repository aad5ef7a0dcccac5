/*
 * Inflates activity_filtered_videos and holds its ConstraintLayout root, app bar, toolbar, title
 * text and video list. FilteredVideosActivity reaches every view through these fields after
 * calling inflate. bind checks the four views in declaration order and stops at the first one that
 * is absent.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.quamelin.quamelin.R;
import com.quamelin.quamelin.view.DirectionAwareRecyclerView;

/**
 * Typed references to the views of activity_filtered_videos. Every field is non-null once an
 * instance exists, since bind throws on any absent view.
 */
public final class ActivityFilteredVideosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleTextView;

  @NonNull
  public final DirectionAwareRecyclerView videosRecyclerView;

  /**
   * Private, so an instance only comes from bind after every lookup succeeded.
   */
  private ActivityFilteredVideosBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitleTextView,
      @NonNull DirectionAwareRecyclerView videosRecyclerView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.toolbarTitleTextView = toolbarTitleTextView;
    this.videosRecyclerView = videosRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilteredVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false; this is the form the activity's onCreate uses.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilteredVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so bind receives the layout root, not the parent. With attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_filtered_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh root whether or not it was attached, so both paths check the views
    // the same way.
    return bind(root);
  }

  @NonNull
  public static ActivityFilteredVideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      // The lookup searches every view under the root, so these views may sit at any depth in the
      // layout.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Ids shared with other layouts, like toolbar and app_bar_layout, resolve only within this
      // root.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title_text_view;
      TextView toolbarTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleTextView == null) {
        break missingId;
      }

      id = R.id.videos_recycler_view;
      // The layout must declare DirectionAwareRecyclerView here. A plain RecyclerView with this id
      // fails with ClassCastException, not the missing-view error.
      DirectionAwareRecyclerView videosRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (videosRecyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityFilteredVideosBinding((ConstraintLayout) rootView, appBarLayout, toolbar,
          toolbarTitleTextView, videosRecyclerView);
    }
    // id is the first view not found in lookup order, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means inflate and bind never return null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
