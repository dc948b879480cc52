/*
 * Wraps the layout_empty_device layout, whose root is a LinearLayout, through ViewBinding. It
 * keeps only the root, with no child view references. inflate creates the view detached, adds it
 * to the parent when asked, and then calls bind, which wraps the root after a null check.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalmedor.camera.R;

public final class LayoutEmptyDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutEmptyDeviceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated LinearLayout itself is returned. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_empty_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyDeviceBinding bind(@NonNull View rootView) {
    // No child lookup runs here, so this explicit check is what rejects a null rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires rootView to be a LinearLayout. Any other type throws ClassCastException.
    return new LayoutEmptyDeviceBinding((LinearLayout) rootView);
  }
}
