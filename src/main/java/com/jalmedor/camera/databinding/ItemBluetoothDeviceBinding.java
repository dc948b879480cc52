/*
 * Gives typed access to the two views of the item_bluetooth_device layout, a LinearLayout and the
 * device-name TextView, on top of the data-binding ViewDataBinding base. Callers either inflate
 * the layout or bind a view that is already inflated. The shorter overloads fill in the default
 * binding component and forward to the overloads that pass R.layout.item_bluetooth_device to
 * inflateInternal or bind. ItemBluetoothDeviceBindingImpl finds the views and passes them to the
 * constructor.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalmedor.camera.R;

public abstract class ItemBluetoothDeviceBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout addLl;

  @NonNull
  public final TextView tvDeviceName;

  /**
   * Stores the views a subclass found. _localFieldCount goes to ViewDataBinding as the number of
   * observed fields, and ItemBluetoothDeviceBindingImpl passes 0.
   */
  protected ItemBluetoothDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addLl, TextView tvDeviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addLl = addLl;
    this.tvDeviceName = tvDeviceName;
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. attachToRoot decides whether the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBluetoothDeviceBinding>inflateInternal(inflater, R.layout.item_bluetooth_device, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false returns a detached root, and any layout_ attributes on that
    // root are not applied because there is no parent.
    return ViewDataBinding.<ItemBluetoothDeviceBinding>inflateInternal(inflater, R.layout.item_bluetooth_device, null, false, component);
  }

  public static ItemBluetoothDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBluetoothDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from item_bluetooth_device, since bind resolves the
    // binding class from that layout ID.
    return (ItemBluetoothDeviceBinding)bind(component, view, R.layout.item_bluetooth_device);
  }
}
