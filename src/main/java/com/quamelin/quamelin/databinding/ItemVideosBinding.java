/*
 * Binds the item_videos layout, which holds a media3 PlayerView with its container, a seek bar and
 * time text, a left block with streamer name, title, tags and a follow control, and a right block
 * of like and comment controls. Both inflate overloads inflate the layout and pass the root to
 * bind. bind resolves 19 required children by id, one after another, and builds the binding only
 * if every one is present. The root is cast to FrameLayout, and each child is cast to the type its
 * field declares. A mismatch throws instead of producing a partial binding.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.quamelin.quamelin.R;

public final class ItemVideosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final ImageView centerPlayIcon;

  @NonNull
  public final TextView commentCountText;

  @NonNull
  public final ImageView commentIcon;

  @NonNull
  public final TextView detailAndTagsText;

  /**
   * A MaterialCardView from the Material Components library, so card APIs are available on it
   * beyond plain View ones.
   */
  @NonNull
  public final MaterialCardView followBtnWrapper;

  /**
   * Declared as a TextView, so callers set its content through text APIs, not image ones.
   */
  @NonNull
  public final TextView followPlusIcon;

  @NonNull
  public final FrameLayout leftInfoContainer;

  @NonNull
  public final ImageView likeBurst;

  @NonNull
  public final TextView likeCountText;

  @NonNull
  public final ImageView likeIcon;

  @NonNull
  public final FrameLayout playerContainer;

  /**
   * The media3 UI view; it is bound here like any other child, and nothing in this class attaches
   * a player to it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final FrameLayout rightActionContainer;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView streamerNameText;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView titleText;

  /**
   * The parameter order follows the field order, which is the alphabetical order of the ids. The
   * call in bind must list the 19 views in this same order, and adjacent views of the same type,
   * such as commentCountText and commentIcon's neighbours, would compile even if swapped.
   */
  private ItemVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageView avatarImage,
      @NonNull ImageView centerPlayIcon, @NonNull TextView commentCountText,
      @NonNull ImageView commentIcon, @NonNull TextView detailAndTagsText,
      @NonNull MaterialCardView followBtnWrapper, @NonNull TextView followPlusIcon,
      @NonNull FrameLayout leftInfoContainer, @NonNull ImageView likeBurst,
      @NonNull TextView likeCountText, @NonNull ImageView likeIcon,
      @NonNull FrameLayout playerContainer, @NonNull PlayerView playerView,
      @NonNull LinearLayout progressContainer, @NonNull FrameLayout rightActionContainer,
      @NonNull SeekBar seekBar, @NonNull TextView streamerNameText, @NonNull TextView timeTextView,
      @NonNull TextView titleText) {
    // All 20 assignments are final, so the set of views cannot change after bind returns.
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.centerPlayIcon = centerPlayIcon;
    this.commentCountText = commentCountText;
    this.commentIcon = commentIcon;
    this.detailAndTagsText = detailAndTagsText;
    this.followBtnWrapper = followBtnWrapper;
    this.followPlusIcon = followPlusIcon;
    this.leftInfoContainer = leftInfoContainer;
    this.likeBurst = likeBurst;
    this.likeCountText = likeCountText;
    this.likeIcon = likeIcon;
    this.playerContainer = playerContainer;
    this.playerView = playerView;
    this.progressContainer = progressContainer;
    this.rightActionContainer = rightActionContainer;
    this.seekBar = seekBar;
    this.streamerNameText = streamerNameText;
    this.timeTextView = timeTextView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout root, not the player container or any other nested FrameLayout.
    return rootView;
  }

  @NonNull
  public static ItemVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not allowed to attach, so the root is added by hand only on request; parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.item_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideosBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The 19 lookups run in the same alphabetical order as the fields, and the first miss ends the
    // block. For example, if seek_bar and title_text are both absent, 15 lookups succeed, the 16th
    // breaks, and only seek_bar is reported.
    missingId: {
      id = R.id.avatar_image;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.center_play_icon;
      ImageView centerPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerPlayIcon == null) {
        break missingId;
      }

      id = R.id.comment_count_text;
      TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
      if (commentCountText == null) {
        break missingId;
      }

      id = R.id.comment_icon;
      ImageView commentIcon = ViewBindings.findChildViewById(rootView, id);
      if (commentIcon == null) {
        break missingId;
      }

      id = R.id.detail_and_tags_text;
      TextView detailAndTagsText = ViewBindings.findChildViewById(rootView, id);
      if (detailAndTagsText == null) {
        break missingId;
      }

      // The typed assignment casts the found view to MaterialCardView, so a plain card or other
      // view with this id throws ClassCastException.
      id = R.id.follow_btn_wrapper;
      MaterialCardView followBtnWrapper = ViewBindings.findChildViewById(rootView, id);
      if (followBtnWrapper == null) {
        break missingId;
      }

      id = R.id.follow_plus_icon;
      TextView followPlusIcon = ViewBindings.findChildViewById(rootView, id);
      if (followPlusIcon == null) {
        break missingId;
      }

      id = R.id.left_info_container;
      FrameLayout leftInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftInfoContainer == null) {
        break missingId;
      }

      id = R.id.like_burst;
      ImageView likeBurst = ViewBindings.findChildViewById(rootView, id);
      if (likeBurst == null) {
        break missingId;
      }

      id = R.id.like_count_text;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      id = R.id.like_icon;
      ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
      if (likeIcon == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      // The view must be a media3 PlayerView; the lookup throws ClassCastException if the layout
      // uses another class for player_view.
      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.right_action_container;
      FrameLayout rightActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightActionContainer == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.streamer_name_text;
      TextView streamerNameText = ViewBindings.findChildViewById(rootView, id);
      if (streamerNameText == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all 19 views are non-null, so the constructor never receives a null
      // view.
      return new ItemVideosBinding((FrameLayout) rootView, avatarImage, centerPlayIcon,
          commentCountText, commentIcon, detailAndTagsText, followBtnWrapper, followPlusIcon,
          leftInfoContainer, likeBurst, likeCountText, likeIcon, playerContainer, playerView,
          progressContainer, rightActionContainer, seekBar, streamerNameText, timeTextView,
          titleText);
    }
    // After a break, id is the missing view's id, and getResourceName gives its full name, for
    // example one ending in id/seek_bar, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
