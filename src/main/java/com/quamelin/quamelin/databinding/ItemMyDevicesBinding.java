/*
 * Binds the item_my_devices layout, giving typed access to two text views, a delete image and a
 * nested LinearLayout. inflate creates the tree and hands its root to bind. bind looks up the four
 * children in a fixed order, casts the root to LinearLayout and stores everything in final public
 * fields that are fixed for the life of the instance.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

public final class ItemMyDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aliasTextView;

  @NonNull
  public final TextView btNameTextView;

  @NonNull
  public final ImageView deleteImageView;

  /**
   * A separate view found by id under the root, not the root that getRoot returns.
   */
  @NonNull
  public final LinearLayout mainLayout;

  private ItemMyDevicesBinding(@NonNull LinearLayout rootView, @NonNull TextView aliasTextView,
      @NonNull TextView btNameTextView, @NonNull ImageView deleteImageView,
      @NonNull LinearLayout mainLayout) {
    this.rootView = rootView;
    this.aliasTextView = aliasTextView;
    this.btNameTextView = btNameTextView;
    this.deleteImageView = deleteImageView;
    this.mainLayout = mainLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows ViewBinding's View return type, so callers get the LinearLayout without a cast.
    return rootView;
  }

  @NonNull
  public static ItemMyDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMyDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_my_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMyDevicesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in declaration order and stop at the first miss. If alias_text_view and
    // delete_image_view are both absent, only alias_text_view is reported.
    missingId: {
      id = R.id.alias_text_view;
      TextView aliasTextView = ViewBindings.findChildViewById(rootView, id);
      if (aliasTextView == null) {
        break missingId;
      }

      id = R.id.bt_name_text_view;
      TextView btNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (btNameTextView == null) {
        break missingId;
      }

      id = R.id.delete_image_view;
      ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.main_layout;
      // The result type comes from the assignment, so a view with this id that is not a
      // LinearLayout fails here with a ClassCastException instead of yielding null.
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ItemMyDevicesBinding((LinearLayout) rootView, aliasTextView, btNameTextView,
          deleteImageView, mainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
