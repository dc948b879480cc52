/*
 * Binds the activity_binding_success layout to a holder with typed fields for four TextViews under
 * a LinearLayout root. Both inflate overloads build the view tree, optionally add it to a parent,
 * and pass the root to bind. bind looks each view up by id in a fixed order. The first missing
 * view stops binding with a NullPointerException naming that view's resource, so a returned
 * binding has every field set.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalmedor.camera.R;

/**
 * All fields are final and set once by the private constructor, and bind is its only caller.
 */
public final class ActivityBindingSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBackHome;

  @NonNull
  public final TextView btnRenameDevice;

  @NonNull
  public final TextView btnStartMonitor;

  @NonNull
  public final TextView tvDeviceName;

  private ActivityBindingSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBackHome, @NonNull TextView btnRenameDevice,
      @NonNull TextView btnStartMonitor, @NonNull TextView tvDeviceName) {
    this.rootView = rootView;
    this.btnBackHome = btnBackHome;
    this.btnRenameDevice = btnRenameDevice;
    this.btnStartMonitor = btnStartMonitor;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root stays detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the inflater uses parent only to build layout params
    // and the view is added by hand below. attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.activity_binding_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingSuccessBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btn_back_home;
      TextView btnBackHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHome == null) {
        break missingId;
      }

      id = R.id.btn_rename_device;
      TextView btnRenameDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnRenameDevice == null) {
        break missingId;
      }

      id = R.id.btn_start_monitor;
      TextView btnStartMonitor = ViewBindings.findChildViewById(rootView, id);
      if (btnStartMonitor == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityBindingSuccessBinding((LinearLayout) rootView, btnBackHome,
          btnRenameDevice, btnStartMonitor, tvDeviceName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
