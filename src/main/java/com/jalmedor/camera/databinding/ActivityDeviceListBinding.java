/*
 * Binds the activity_device_list layout to a holder for its LinearLayout root and twelve child
 * views: five ImageViews, five LinearLayouts and two TextViews. inflate builds the tree,
 * optionally adds it to a parent, and passes the root to bind. bind looks up each view by id in
 * declaration order and stops at the first one missing, throwing a NullPointerException that
 * carries that view's resource name. So a returned binding always has every field non-null, and
 * callers never see a partly filled one.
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

/**
 * The root and the twelve views are final and set once by the private constructor, and bind is the
 * constructor's only caller.
 */
public final class ActivityDeviceListBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which returns it already narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnAddDevice;

  @NonNull
  public final ImageView btnCloud;

  @NonNull
  public final ImageView btnMultipleView;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final LinearLayout deviceCard;

  @NonNull
  public final ImageView ivDevicePreview;

  @NonNull
  public final LinearLayout navAlbum;

  @NonNull
  public final LinearLayout navDevices;

  @NonNull
  public final LinearLayout navProfile;

  @NonNull
  public final LinearLayout navService;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceStatus;

  private ActivityDeviceListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnAddDevice, @NonNull ImageView btnCloud,
      @NonNull ImageView btnMultipleView, @NonNull ImageView btnPlay,
      @NonNull LinearLayout deviceCard, @NonNull ImageView ivDevicePreview,
      @NonNull LinearLayout navAlbum, @NonNull LinearLayout navDevices,
      @NonNull LinearLayout navProfile, @NonNull LinearLayout navService,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceStatus) {
    this.rootView = rootView;
    this.btnAddDevice = btnAddDevice;
    this.btnCloud = btnCloud;
    this.btnMultipleView = btnMultipleView;
    this.btnPlay = btnPlay;
    this.deviceCard = deviceCard;
    this.ivDevicePreview = ivDevicePreview;
    this.navAlbum = navAlbum;
    this.navDevices = navDevices;
    this.navProfile = navProfile;
    this.navService = navService;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceStatus = tvDeviceStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the result is detached and takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent only supplies layout params for the root.
    // The actual attach happens in the next step, which keeps inflation and attachment separate.
    View root = inflater.inflate(R.layout.activity_device_list, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent at this point throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceListBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // The labeled block lets any failed lookup break straight to the throw after it. The return
    // inside is the only normal exit.
    missingId: {
      id = R.id.btn_add_device;
      // The lookup's result type is taken from the assignment. If a view with this id exists but
      // is not an ImageView, a ClassCastException is thrown here instead of the missing-view
      // exception.
      ImageView btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = R.id.btn_cloud;
      ImageView btnCloud = ViewBindings.findChildViewById(rootView, id);
      if (btnCloud == null) {
        break missingId;
      }

      id = R.id.btn_multiple_view;
      ImageView btnMultipleView = ViewBindings.findChildViewById(rootView, id);
      if (btnMultipleView == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.device_card;
      // Typed as LinearLayout, unlike the ImageView lookups before it, so the view with this id
      // must be a LinearLayout or the assignment throws.
      LinearLayout deviceCard = ViewBindings.findChildViewById(rootView, id);
      if (deviceCard == null) {
        break missingId;
      }

      id = R.id.iv_device_preview;
      ImageView ivDevicePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivDevicePreview == null) {
        break missingId;
      }

      id = R.id.nav_album;
      LinearLayout navAlbum = ViewBindings.findChildViewById(rootView, id);
      if (navAlbum == null) {
        break missingId;
      }

      id = R.id.nav_devices;
      LinearLayout navDevices = ViewBindings.findChildViewById(rootView, id);
      if (navDevices == null) {
        break missingId;
      }

      id = R.id.nav_profile;
      LinearLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.nav_service;
      LinearLayout navService = ViewBindings.findChildViewById(rootView, id);
      if (navService == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_status;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; another root type throws
      // ClassCastException.
      return new ActivityDeviceListBinding((LinearLayout) rootView, btnAddDevice, btnCloud,
          btnMultipleView, btnPlay, deviceCard, ivDevicePreview, navAlbum, navDevices, navProfile,
          navService, tvDeviceName, tvDeviceStatus);
    }
    // Example: if nav_profile is absent, id still holds R.id.nav_profile, so the message names
    // that resource even though the eight views before it were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
