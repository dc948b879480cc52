/*
 * Holds direct references to the views of the item_device_card layout, whose root is a
 * MaterialCardView, through the plain ViewBinding interface with no rebinding. inflate always
 * inflates without attaching, adds the view to the parent itself when asked, and then hands the
 * root to bind. bind looks up ten required child IDs in a fixed order and builds the binding only
 * when all ten are found. The first ID that is missing is turned into its resource name and thrown
 * in a NullPointerException.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.jalmedor.camera.R;

public final class ItemDeviceCardBinding implements ViewBinding {
  /**
   * getRoot returns this field, so the card itself is what callers add to a list or container.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnDeviceMenu;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final ImageButton btnScreenshot;

  @NonNull
  public final ImageButton btnTalk;

  @NonNull
  public final ImageView ivDeviceThumbnail;

  @NonNull
  public final LinearLayout layoutQuickActions;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvLastActivity;

  /**
   * Typed as a plain View because bind only needs it found, not a specific widget class.
   */
  @NonNull
  public final View viewOnlineIndicator;

  private ItemDeviceCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnDeviceMenu, @NonNull ImageButton btnRecord,
      @NonNull ImageButton btnScreenshot, @NonNull ImageButton btnTalk,
      @NonNull ImageView ivDeviceThumbnail, @NonNull LinearLayout layoutQuickActions,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvLastActivity, @NonNull View viewOnlineIndicator) {
    this.rootView = rootView;
    this.btnDeviceMenu = btnDeviceMenu;
    this.btnRecord = btnRecord;
    this.btnScreenshot = btnScreenshot;
    this.btnTalk = btnTalk;
    this.ivDeviceThumbnail = ivDeviceThumbnail;
    this.layoutQuickActions = layoutQuickActions;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvLastActivity = tvLastActivity;
    this.viewOnlineIndicator = viewOnlineIndicator;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card is inflated detached, and attributes on its root that need a
    // parent are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the card itself rather than the parent. The
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.item_device_card, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceCardBinding bind(@NonNull View rootView) {
    // id always holds the ID being checked, so after a break it names the view that is missing.
    int id;
    // Any break out of this labeled block skips the return and falls through to the error.
    missingId: {
      id = R.id.btn_device_menu;
      ImageButton btnDeviceMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceMenu == null) {
        break missingId;
      }

      id = R.id.btn_record;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_screenshot;
      ImageButton btnScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (btnScreenshot == null) {
        break missingId;
      }

      id = R.id.btn_talk;
      ImageButton btnTalk = ViewBindings.findChildViewById(rootView, id);
      if (btnTalk == null) {
        break missingId;
      }

      id = R.id.iv_device_thumbnail;
      ImageView ivDeviceThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceThumbnail == null) {
        break missingId;
      }

      id = R.id.layout_quick_actions;
      LinearLayout layoutQuickActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuickActions == null) {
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

      id = R.id.tv_last_activity;
      TextView tvLastActivity = ViewBindings.findChildViewById(rootView, id);
      if (tvLastActivity == null) {
        break missingId;
      }

      id = R.id.view_online_indicator;
      View viewOnlineIndicator = ViewBindings.findChildViewById(rootView, id);
      if (viewOnlineIndicator == null) {
        break missingId;
      }

      // The cast requires rootView to be a MaterialCardView. Any other root type throws
      // ClassCastException here.
      return new ItemDeviceCardBinding((MaterialCardView) rootView, btnDeviceMenu, btnRecord,
          btnScreenshot, btnTalk, ivDeviceThumbnail, layoutQuickActions, tvDeviceName,
          tvDeviceStatus, tvLastActivity, viewOnlineIndicator);
    }
    // For example, if the three buttons before btn_talk are found but btn_talk is not, id is
    // R.id.btn_talk at the break, and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
