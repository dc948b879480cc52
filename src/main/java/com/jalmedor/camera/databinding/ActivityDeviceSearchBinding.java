/*
 * Declares typed fields for six views of the activity_device_search layout over the data-binding
 * base class, with static inflate and bind entry points. The non-deprecated overloads add
 * DataBindingUtil's default component and forward to the deprecated ones. Those hand this layout's
 * id to ViewDataBinding, which returns the concrete subclass built for the layout. The class is
 * abstract, and its subclass fills every field through the protected constructor.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmedor.camera.R;

public abstract class ActivityDeviceSearchBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final ImageView ivScanIcon;

  @NonNull
  public final LinearLayout layoutNoDevice;

  @NonNull
  public final LinearLayout layoutSearching;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvSearchStatus;

  /**
   * _localFieldCount is how many observable fields the base class tracks; the subclass passes 0
   * because nothing is observed.
   */
  protected ActivityDeviceSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnRetry, ImageView ivScanIcon, LinearLayout layoutNoDevice,
      LinearLayout layoutSearching, RecyclerView rvDevices, TextView tvSearchStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRetry = btnRetry;
    this.ivScanIcon = ivScanIcon;
    this.layoutNoDevice = layoutNoDevice;
    this.layoutSearching = layoutSearching;
    this.rvDevices = rvDevices;
    this.tvSearchStatus = tvSearchStatus;
  }

  @NonNull
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same as the deprecated overload with the global default component, which may be null.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // Inflates and binds in one step, so every view field is set on the returned object.
    return ViewDataBinding.<ActivityDeviceSearchBinding>inflateInternal(inflater, R.layout.activity_device_search, parent, attachToParent, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root stays detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Equivalent to the four-argument form with a null parent and attachToParent false.
    return ViewDataBinding.<ActivityDeviceSearchBinding>inflateInternal(inflater, R.layout.activity_device_search, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceSearchBinding bind(@NonNull View view) {
    // Binds an already inflated view tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceSearchBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id selects which binding class the library builds for view. The cast narrows the
    // result to this type.
    return (ActivityDeviceSearchBinding)bind(bindingComponent, view, R.layout.activity_device_search);
  }
}
