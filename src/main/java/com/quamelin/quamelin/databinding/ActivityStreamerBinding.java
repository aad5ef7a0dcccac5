/*
 * Gives typed access to the streamer profile screen. inflate loads the activity_streamer layout
 * and hands its root to bind, which looks up nineteen required descendants by id, among them the
 * app bar, toolbar, avatar images, follow button, count and label texts, a NestedScrollView and
 * the works RecyclerView. The private constructor stores them with the root, so each public field
 * is non-null once bind returns. A missing view ends bind with a NullPointerException that names
 * the first missing id, and the root must be a ConstraintLayout.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.quamelin.quamelin.R;

public final class ActivityStreamerBinding implements ViewBinding {
  /**
   * Held privately and handed out by getRoot, typed as ConstraintLayout, the class the root is
   * cast to in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView streamerAvatar;

  @NonNull
  public final ImageView streamerAvatarBg;

  /**
   * Typed as MaterialButton, so bind requires the view with this id to be of that class, or its
   * assignment throws ClassCastException.
   */
  @NonNull
  public final MaterialButton streamerBtnFollow;

  @NonNull
  public final TextView streamerEvaluationCount;

  @NonNull
  public final TextView streamerEvaluationCountLabel;

  @NonNull
  public final TextView streamerFollowerCount;

  @NonNull
  public final TextView streamerFollowingLabel;

  @NonNull
  public final TextView streamerLikesLabel;

  @NonNull
  public final TextView streamerLikesReceived;

  @NonNull
  public final TextView streamerName;

  @NonNull
  public final LinearLayout streamerProfileRest;

  /**
   * A nested scroll container found below the root by id, separate from the root itself.
   */
  @NonNull
  public final NestedScrollView streamerScroll;

  @NonNull
  public final TextView streamerSignature;

  @NonNull
  public final TextView streamerWebUrl;

  /**
   * Found as a plain RecyclerView; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView streamerWorksGrid;

  @NonNull
  public final TextView streamerWorksTitle;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitleTextView;

  /**
   * Private, so the only way to get an instance is bind, which calls this only after each of the
   * nineteen lookups returned a view.
   */
  private ActivityStreamerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView streamerAvatar,
      @NonNull ImageView streamerAvatarBg, @NonNull MaterialButton streamerBtnFollow,
      @NonNull TextView streamerEvaluationCount, @NonNull TextView streamerEvaluationCountLabel,
      @NonNull TextView streamerFollowerCount, @NonNull TextView streamerFollowingLabel,
      @NonNull TextView streamerLikesLabel, @NonNull TextView streamerLikesReceived,
      @NonNull TextView streamerName, @NonNull LinearLayout streamerProfileRest,
      @NonNull NestedScrollView streamerScroll, @NonNull TextView streamerSignature,
      @NonNull TextView streamerWebUrl, @NonNull RecyclerView streamerWorksGrid,
      @NonNull TextView streamerWorksTitle, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitleTextView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.streamerAvatar = streamerAvatar;
    this.streamerAvatarBg = streamerAvatarBg;
    this.streamerBtnFollow = streamerBtnFollow;
    this.streamerEvaluationCount = streamerEvaluationCount;
    this.streamerEvaluationCountLabel = streamerEvaluationCountLabel;
    this.streamerFollowerCount = streamerFollowerCount;
    this.streamerFollowingLabel = streamerFollowingLabel;
    this.streamerLikesLabel = streamerLikesLabel;
    this.streamerLikesReceived = streamerLikesReceived;
    this.streamerName = streamerName;
    this.streamerProfileRest = streamerProfileRest;
    this.streamerScroll = streamerScroll;
    this.streamerSignature = streamerSignature;
    this.streamerWebUrl = streamerWebUrl;
    this.streamerWorksGrid = streamerWorksGrid;
    this.streamerWorksTitle = streamerWorksTitle;
    this.toolbar = toolbar;
    this.toolbarTitleTextView = toolbarTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the root gets no container layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStreamerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only shapes the root's layout
    // params. The explicit addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_streamer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStreamerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Every step writes id before searching, so a break leaves id pointing at the view that was
    // not found, and the code after the block can name it.
    missingId: {
      // The search runs beneath rootView and gives null when no view carries the id, which is the
      // case each check catches.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.streamer_avatar;
      ImageView streamerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (streamerAvatar == null) {
        break missingId;
      }

      id = R.id.streamer_avatar_bg;
      ImageView streamerAvatarBg = ViewBindings.findChildViewById(rootView, id);
      if (streamerAvatarBg == null) {
        break missingId;
      }

      id = R.id.streamer_btn_follow;
      MaterialButton streamerBtnFollow = ViewBindings.findChildViewById(rootView, id);
      if (streamerBtnFollow == null) {
        break missingId;
      }

      // The count and its label are separate required views. Losing either, for example
      // streamer_evaluation_count_label, makes bind throw naming that id even though
      // streamer_evaluation_count was found.
      id = R.id.streamer_evaluation_count;
      TextView streamerEvaluationCount = ViewBindings.findChildViewById(rootView, id);
      if (streamerEvaluationCount == null) {
        break missingId;
      }

      id = R.id.streamer_evaluation_count_label;
      TextView streamerEvaluationCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamerEvaluationCountLabel == null) {
        break missingId;
      }

      id = R.id.streamer_follower_count;
      TextView streamerFollowerCount = ViewBindings.findChildViewById(rootView, id);
      if (streamerFollowerCount == null) {
        break missingId;
      }

      id = R.id.streamer_following_label;
      TextView streamerFollowingLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamerFollowingLabel == null) {
        break missingId;
      }

      id = R.id.streamer_likes_label;
      TextView streamerLikesLabel = ViewBindings.findChildViewById(rootView, id);
      if (streamerLikesLabel == null) {
        break missingId;
      }

      id = R.id.streamer_likes_received;
      TextView streamerLikesReceived = ViewBindings.findChildViewById(rootView, id);
      if (streamerLikesReceived == null) {
        break missingId;
      }

      id = R.id.streamer_name;
      TextView streamerName = ViewBindings.findChildViewById(rootView, id);
      if (streamerName == null) {
        break missingId;
      }

      id = R.id.streamer_profile_rest;
      LinearLayout streamerProfileRest = ViewBindings.findChildViewById(rootView, id);
      if (streamerProfileRest == null) {
        break missingId;
      }

      id = R.id.streamer_scroll;
      NestedScrollView streamerScroll = ViewBindings.findChildViewById(rootView, id);
      if (streamerScroll == null) {
        break missingId;
      }

      id = R.id.streamer_signature;
      TextView streamerSignature = ViewBindings.findChildViewById(rootView, id);
      if (streamerSignature == null) {
        break missingId;
      }

      id = R.id.streamer_web_url;
      TextView streamerWebUrl = ViewBindings.findChildViewById(rootView, id);
      if (streamerWebUrl == null) {
        break missingId;
      }

      id = R.id.streamer_works_grid;
      RecyclerView streamerWorksGrid = ViewBindings.findChildViewById(rootView, id);
      if (streamerWorksGrid == null) {
        break missingId;
      }

      id = R.id.streamer_works_title;
      TextView streamerWorksTitle = ViewBindings.findChildViewById(rootView, id);
      if (streamerWorksTitle == null) {
        break missingId;
      }

      // The toolbar ids are resolved only within this rootView's tree, so views with the same ids
      // in other layouts do not satisfy the lookup.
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

      // Reached only when all nineteen views were found. The root is cast to ConstraintLayout
      // here, so a root of another class throws ClassCastException instead of the missing-view
      // exception.
      return new ActivityStreamerBinding((ConstraintLayout) rootView, appBarLayout, streamerAvatar,
          streamerAvatarBg, streamerBtnFollow, streamerEvaluationCount, streamerEvaluationCountLabel,
          streamerFollowerCount, streamerFollowingLabel, streamerLikesLabel, streamerLikesReceived,
          streamerName, streamerProfileRest, streamerScroll, streamerSignature, streamerWebUrl,
          streamerWorksGrid, streamerWorksTitle, toolbar, toolbarTitleTextView);
    }
    // Runs only after a break. getResourceName makes the message readable, in the form
    // package:type/entry, rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
