/*
 * Gives typed access to six views of the item_share_user layout through ViewDataBinding: a remove
 * ImageButton, a user avatar, and TextViews for permission, remark, share time and user name. The
 * inflate overloads without a component use the default binding component and forward to
 * inflateInternal with R.layout.item_share_user. The bind overloads work the same way for a view
 * that is already inflated. ItemShareUserBindingImpl finds the views and passes them to the
 * constructor.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalmedor.camera.R;

public abstract class ItemShareUserBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final ImageView ivUserAvatar;

  @NonNull
  public final TextView tvPermission;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvShareTime;

  @NonNull
  public final TextView tvUserName;

  /**
   * Four parameters are TextView, so they are told apart only by position. The subclass must pass
   * them in exactly this order.
   */
  protected ItemShareUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnRemove, ImageView ivUserAvatar, TextView tvPermission, TextView tvRemark,
      TextView tvShareTime, TextView tvUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRemove = btnRemove;
    this.ivUserAvatar = ivUserAvatar;
    this.tvPermission = tvPermission;
    this.tvRemark = tvRemark;
    this.tvShareTime = tvShareTime;
    this.tvUserName = tvUserName;
  }

  @NonNull
  public static ItemShareUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. attachToRoot decides whether the new view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShareUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemShareUserBinding>inflateInternal(inflater, R.layout.item_share_user, root, attachToRoot, component);
  }

  @NonNull
  public static ItemShareUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemShareUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false give a root that is not attached to any container.
    return ViewDataBinding.<ItemShareUserBinding>inflateInternal(inflater, R.layout.item_share_user, null, false, component);
  }

  public static ItemShareUserBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemShareUserBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from item_share_user, since bind selects the binding
    // class by that layout ID.
    return (ItemShareUserBinding)bind(component, view, R.layout.item_share_user);
  }
}
