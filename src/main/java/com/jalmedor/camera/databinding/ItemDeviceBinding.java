/*
 * Gives typed access to thirteen views of the item_device layout through ViewDataBinding. They are
 * a device-name TextView, a more button, a preview CardView, a FrameLayout and an ImageView, an
 * online-status text, a center icon, an offline hint, an action-button row, and the share,
 * hide-share, call and album action layouts. The inflate and bind overloads add the default
 * binding component where it is left out, then call inflateInternal or bind with
 * R.layout.item_device. ItemDeviceBindingImpl resolves the views and passes them to the
 * constructor in parameter order.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalmedor.camera.R;

public abstract class ItemDeviceBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnAlbumAction;

  @NonNull
  public final LinearLayout btnCallAction;

  @NonNull
  public final LinearLayout btnHideShareAction;

  @NonNull
  public final TextView btnMore;

  @NonNull
  public final LinearLayout btnShareAction;

  @NonNull
  public final CardView cvPreviewContainer;

  @NonNull
  public final FrameLayout flPreviewContainer;

  @NonNull
  public final ImageView ivCenterIcon;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvOfflineHint;

  @NonNull
  public final TextView tvOnlineStatus;

  /**
   * Arguments are matched by position only. Five parameters are LinearLayout and four are
   * TextView, so if a subclass swaps two of the same type, the code still compiles but binds the
   * wrong view to a field.
   */
  protected ItemDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnAlbumAction, LinearLayout btnCallAction, LinearLayout btnHideShareAction,
      TextView btnMore, LinearLayout btnShareAction, CardView cvPreviewContainer,
      FrameLayout flPreviewContainer, ImageView ivCenterIcon, ImageView ivPreview,
      LinearLayout llActionButtons, TextView tvDeviceName, TextView tvOfflineHint,
      TextView tvOnlineStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAlbumAction = btnAlbumAction;
    this.btnCallAction = btnCallAction;
    this.btnHideShareAction = btnHideShareAction;
    this.btnMore = btnMore;
    this.btnShareAction = btnShareAction;
    this.cvPreviewContainer = cvPreviewContainer;
    this.flPreviewContainer = flPreviewContainer;
    this.ivCenterIcon = ivCenterIcon;
    this.ivPreview = ivPreview;
    this.llActionButtons = llActionButtons;
    this.tvDeviceName = tvDeviceName;
    this.tvOfflineHint = tvOfflineHint;
    this.tvOnlineStatus = tvOnlineStatus;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. When attachToRoot is true, the inflated view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDeviceBinding>inflateInternal(inflater, R.layout.item_device, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false returns a root that is not attached.
    return ViewDataBinding.<ItemDeviceBinding>inflateInternal(inflater, R.layout.item_device, null, false, component);
  }

  public static ItemDeviceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDeviceBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast needs view to have been inflated from item_device, because bind looks up the
    // binding class by that layout ID.
    return (ItemDeviceBinding)bind(component, view, R.layout.item_device);
  }
}
