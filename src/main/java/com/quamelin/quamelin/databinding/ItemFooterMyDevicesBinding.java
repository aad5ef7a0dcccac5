package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

/**
 * Holds the views of item_footer_my_devices, the row after the last toy. addNewDeviceLayout is a
 * child found by id, a different view from the root.
 */
public final class ItemFooterMyDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addNewDeviceLayout;

  private ItemFooterMyDevicesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addNewDeviceLayout) {
    this.rootView = rootView;
    this.addNewDeviceLayout = addNewDeviceLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFooterMyDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFooterMyDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_footer_my_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFooterMyDevicesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.add_new_device_layout;
      LinearLayout addNewDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (addNewDeviceLayout == null) {
        break missingId;
      }

      return new ItemFooterMyDevicesBinding((LinearLayout) rootView, addNewDeviceLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
