/*
 * Binds the item_sound layout: a download button with its progress bar, a play image, a title and
 * a FrameLayout container. Either inflate overload inflates the layout and delegates to bind. bind
 * checks five required children in turn and builds the instance only when all five are found. The
 * root is cast to LinearLayout, while the nested main_layout is typed as a FrameLayout.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

public final class ItemSoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ProgressBar downloadProgressBar;

  /**
   * Typed as a FrameLayout here, while item_my_devices binds the same main_layout id as a
   * LinearLayout. The shared R.id constant is looked up only within this layout's tree.
   */
  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final ImageView playImageView;

  @NonNull
  public final TextView titleTextView;

  /**
   * Private, so every instance holds five views that bind has already found non-null.
   */
  private ItemSoundBinding(@NonNull LinearLayout rootView, @NonNull Button downloadButton,
      @NonNull ProgressBar downloadProgressBar, @NonNull FrameLayout mainLayout,
      @NonNull ImageView playImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.downloadProgressBar = downloadProgressBar;
    this.mainLayout = mainLayout;
    this.playImageView = playImageView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when not attached. If attachToParent is true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.item_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSoundBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Each id is assigned before its lookup, so after a break, id names exactly the view that was
    // missing. For example, if play_image_view is absent, the first three lookups succeed, the
    // fourth breaks, and title_text_view is never searched.
    missingId: {
      id = R.id.download_button;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.download_progress_bar;
      ProgressBar downloadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressBar == null) {
        break missingId;
      }

      id = R.id.main_layout;
      // The generic lookup is cast to FrameLayout, so a main_layout of another view type throws
      // ClassCastException rather than returning null.
      FrameLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.play_image_view;
      ImageView playImageView = ViewBindings.findChildViewById(rootView, id);
      if (playImageView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the root cast needs a LinearLayout at the top
      // of item_sound.
      return new ItemSoundBinding((LinearLayout) rootView, downloadButton, downloadProgressBar,
          mainLayout, playImageView, titleTextView);
    }
    // Reports the missing view by resource name rather than by raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
