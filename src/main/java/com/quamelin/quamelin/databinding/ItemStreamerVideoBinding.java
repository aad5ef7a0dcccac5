/*
 * Binds the item_streamer_video layout: a cover image, a like icon and a like count under a
 * FrameLayout root. The inflate overloads build the tree and pass its root to bind. bind finds the
 * three children in order and throws, naming the first one it cannot find, if any is absent.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

public final class ItemStreamerVideoBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, which getRoot exposes with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView itemStreamerVideoCover;

  @NonNull
  public final ImageView itemStreamerVideoLikeIcon;

  @NonNull
  public final TextView itemStreamerVideoLikes;

  /**
   * Private, so instances exist only after bind has found all three views.
   */
  private ItemStreamerVideoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView itemStreamerVideoCover, @NonNull ImageView itemStreamerVideoLikeIcon,
      @NonNull TextView itemStreamerVideoLikes) {
    this.rootView = rootView;
    this.itemStreamerVideoCover = itemStreamerVideoCover;
    this.itemStreamerVideoLikeIcon = itemStreamerVideoLikeIcon;
    this.itemStreamerVideoLikes = itemStreamerVideoLikes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreamerVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root only on request; parent must then be non-null.
    View root = inflater.inflate(R.layout.item_streamer_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamerVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups go cover, then like icon, then likes, and stop at the first miss. If the cover is
    // missing, the other two are never searched, and the message names only
    // item_streamer_video_cover.
    missingId: {
      id = R.id.item_streamer_video_cover;
      ImageView itemStreamerVideoCover = ViewBindings.findChildViewById(rootView, id);
      if (itemStreamerVideoCover == null) {
        break missingId;
      }

      id = R.id.item_streamer_video_like_icon;
      ImageView itemStreamerVideoLikeIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemStreamerVideoLikeIcon == null) {
        break missingId;
      }

      id = R.id.item_streamer_video_likes;
      // A view with this id must be a TextView; another type fails with a ClassCastException from
      // the typed assignment.
      TextView itemStreamerVideoLikes = ViewBindings.findChildViewById(rootView, id);
      if (itemStreamerVideoLikes == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ItemStreamerVideoBinding((FrameLayout) rootView, itemStreamerVideoCover,
          itemStreamerVideoLikeIcon, itemStreamerVideoLikes);
    }
    // Converts the last id tried, which is the missing one, into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
