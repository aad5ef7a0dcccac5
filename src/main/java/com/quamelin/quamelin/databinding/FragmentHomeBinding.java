package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamelin.quamelin.R;

/**
 * Typed references to the views of fragment_home. Every field is non-null once an instance exists,
 * since bind throws rather than construct with a missing view.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView addLubricantView;

  @NonNull
  public final TextView addNewDeviceView;

  @NonNull
  public final TextView aliasTextView;

  @NonNull
  public final TextView btNameTextView;

  @NonNull
  public final TextView calibrateSensorView;

  @NonNull
  public final TextView connectionStatusTextView;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final ImageView editAliasImageView;

  @NonNull
  public final RecyclerView gearSegment;

  @NonNull
  public final TextView launchButton;

  @NonNull
  public final RecyclerView scenesSegment;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final TextView toMyDevicesView;

  @NonNull
  public final TextView toSoundsView;

  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull TextView addLubricantView,
      @NonNull TextView addNewDeviceView, @NonNull TextView aliasTextView,
      @NonNull TextView btNameTextView, @NonNull TextView calibrateSensorView,
      @NonNull TextView connectionStatusTextView, @NonNull LinearLayout deviceLayout,
      @NonNull ImageView editAliasImageView, @NonNull RecyclerView gearSegment,
      @NonNull TextView launchButton, @NonNull RecyclerView scenesSegment,
      @NonNull SwitchCompat soundSwitch, @NonNull TextView toMyDevicesView,
      @NonNull TextView toSoundsView) {
    this.rootView = rootView;
    this.addLubricantView = addLubricantView;
    this.addNewDeviceView = addNewDeviceView;
    this.aliasTextView = aliasTextView;
    this.btNameTextView = btNameTextView;
    this.calibrateSensorView = calibrateSensorView;
    this.connectionStatusTextView = connectionStatusTextView;
    this.deviceLayout = deviceLayout;
    this.editAliasImageView = editAliasImageView;
    this.gearSegment = gearSegment;
    this.launchButton = launchButton;
    this.scenesSegment = scenesSegment;
    this.soundSwitch = soundSwitch;
    this.toMyDevicesView = toMyDevicesView;
    this.toSoundsView = toSoundsView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.add_lubricant_view;
      TextView addLubricantView = ViewBindings.findChildViewById(rootView, id);
      if (addLubricantView == null) {
        break missingId;
      }

      id = R.id.add_new_device_view;
      TextView addNewDeviceView = ViewBindings.findChildViewById(rootView, id);
      if (addNewDeviceView == null) {
        break missingId;
      }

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

      id = R.id.calibrate_sensor_view;
      TextView calibrateSensorView = ViewBindings.findChildViewById(rootView, id);
      if (calibrateSensorView == null) {
        break missingId;
      }

      id = R.id.connection_status_text_view;
      TextView connectionStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusTextView == null) {
        break missingId;
      }

      id = R.id.device_layout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.edit_alias_image_view;
      ImageView editAliasImageView = ViewBindings.findChildViewById(rootView, id);
      if (editAliasImageView == null) {
        break missingId;
      }

      id = R.id.gear_segment;
      RecyclerView gearSegment = ViewBindings.findChildViewById(rootView, id);
      if (gearSegment == null) {
        break missingId;
      }

      id = R.id.launch_button;
      TextView launchButton = ViewBindings.findChildViewById(rootView, id);
      if (launchButton == null) {
        break missingId;
      }

      id = R.id.scenes_segment;
      RecyclerView scenesSegment = ViewBindings.findChildViewById(rootView, id);
      if (scenesSegment == null) {
        break missingId;
      }

      id = R.id.sound_switch;
      SwitchCompat soundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.to_my_devices_view;
      TextView toMyDevicesView = ViewBindings.findChildViewById(rootView, id);
      if (toMyDevicesView == null) {
        break missingId;
      }

      id = R.id.to_sounds_view;
      TextView toSoundsView = ViewBindings.findChildViewById(rootView, id);
      if (toSoundsView == null) {
        break missingId;
      }

      return new FragmentHomeBinding((ScrollView) rootView, addLubricantView, addNewDeviceView,
          aliasTextView, btNameTextView, calibrateSensorView, connectionStatusTextView,
          deviceLayout, editAliasImageView, gearSegment, launchButton, scenesSegment, soundSwitch,
          toMyDevicesView, toSoundsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
