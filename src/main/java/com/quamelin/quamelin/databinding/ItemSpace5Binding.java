/*
 * Binds the item_space_5 layout, whose root is one Space with no children. inflate creates it, and
 * bind only null-checks and casts the root.
 */
package com.quamelin.quamelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.quamelin.quamelin.R;

public final class ItemSpace5Binding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private ItemSpace5Binding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpace5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpace5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached manually when requested, so parent may be null only when attachToParent
    // is false.
    View root = inflater.inflate(R.layout.item_space_5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpace5Binding bind(@NonNull View rootView) {
    // With nothing to look up, this is the only null guard before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if item_space_5's root is not a Space.
    return new ItemSpace5Binding((Space) rootView);
  }
}
