/*
 * Declares typed fields for a Button, a RecyclerView and a LinearLayout in the
 * activity_device_share_manage layout, over the data-binding base class. Static inflate and bind
 * overloads supply DataBindingUtil's default component when none is given, then let
 * ViewDataBinding inflate or bind this layout and return the concrete subclass built for it. The
 * class is abstract, so its fields are only filled through the protected constructor that the
 * subclass calls.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmedor.camera.R;

public abstract class ActivityDeviceShareManageBinding extends ViewDataBinding {
  @NonNull
  public final Button btnGenerateShareCode;

  @NonNull
  public final RecyclerView rvShareUsers;

  /**
   * Held as a LinearLayout, so callers get layout methods on it, not TextView ones.
   */
  @NonNull
  public final LinearLayout tvEmptyHint;

  /**
   * _localFieldCount tells the base class how many observable fields to track; the subclass passes
   * 0.
   */
  protected ActivityDeviceShareManageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnGenerateShareCode, RecyclerView rvShareUsers,
      LinearLayout tvEmptyHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGenerateShareCode = btnGenerateShareCode;
    this.rvShareUsers = rvShareUsers;
    this.tvEmptyHint = tvEmptyHint;
  }

  @NonNull
  public static ActivityDeviceShareManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Equivalent to the deprecated overload with the global default component, which may be null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceShareManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // Inflates and binds together, so all three view fields are set on return.
    return ViewDataBinding.<ActivityDeviceShareManageBinding>inflateInternal(inflater, R.layout.activity_device_share_manage, parent, attachToParent, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceShareManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root stays detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceShareManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Same as the four-argument form with a null parent and attachToParent false.
    return ViewDataBinding.<ActivityDeviceShareManageBinding>inflateInternal(inflater, R.layout.activity_device_share_manage, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceShareManageBinding bind(@NonNull View view) {
    // Binds an existing view tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceShareManageBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id tells the library which binding class to create for view; the cast narrows the
    // result.
    return (ActivityDeviceShareManageBinding)bind(bindingComponent, view, R.layout.activity_device_share_manage);
  }
}
