/*
 * Holds direct references to the views of the item_wifi_network layout, whose root is a
 * LinearLayout, through the plain ViewBinding interface. inflate creates the view detached,
 * optionally adds it to the given parent, and passes it to bind. bind looks up six required
 * children in a fixed order: the lock icon, the signal icon, and the connected, security,
 * signal-strength and SSID texts. It returns a binding only if every one is found. Otherwise it
 * throws a NullPointerException that names the first missing ID.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalmedor.camera.R;

public final class ItemWifiNetworkBinding implements ViewBinding {
  /**
   * getRoot returns this LinearLayout, which is the view callers insert into a list or container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ImageView ivWifiSignal;

  @NonNull
  public final TextView tvConnected;

  @NonNull
  public final TextView tvSecurity;

  @NonNull
  public final TextView tvSignalStrength;

  @NonNull
  public final TextView tvSsid;

  private ItemWifiNetworkBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLock,
      @NonNull ImageView ivWifiSignal, @NonNull TextView tvConnected, @NonNull TextView tvSecurity,
      @NonNull TextView tvSignalStrength, @NonNull TextView tvSsid) {
    this.rootView = rootView;
    this.ivLock = ivLock;
    this.ivWifiSignal = ivWifiSignal;
    this.tvConnected = tvConnected;
    this.tvSecurity = tvSecurity;
    this.tvSignalStrength = tvSignalStrength;
    this.tvSsid = tvSsid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWifiNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false gives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWifiNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the inflated row rather than the parent. The parent
    // still supplies layout parameters.
    View root = inflater.inflate(R.layout.item_wifi_network, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWifiNetworkBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it holds the ID that was not found.
    int id;
    // A break out of this labeled block skips the constructor call and goes to the error path.
    missingId: {
      id = R.id.iv_lock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.iv_wifi_signal;
      ImageView ivWifiSignal = ViewBindings.findChildViewById(rootView, id);
      if (ivWifiSignal == null) {
        break missingId;
      }

      id = R.id.tv_connected;
      TextView tvConnected = ViewBindings.findChildViewById(rootView, id);
      if (tvConnected == null) {
        break missingId;
      }

      id = R.id.tv_security;
      TextView tvSecurity = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurity == null) {
        break missingId;
      }

      id = R.id.tv_signal_strength;
      TextView tvSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrength == null) {
        break missingId;
      }

      id = R.id.tv_ssid;
      TextView tvSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvSsid == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other root type throws
      // ClassCastException.
      return new ItemWifiNetworkBinding((LinearLayout) rootView, ivLock, ivWifiSignal, tvConnected,
          tvSecurity, tvSignalStrength, tvSsid);
    }
    // For example, if iv_lock and iv_wifi_signal are found but tv_connected is not, id is
    // R.id.tv_connected, and the exception message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
