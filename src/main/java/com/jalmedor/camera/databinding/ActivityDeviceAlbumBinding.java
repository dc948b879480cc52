/*
 * Declares typed fields for seven views of the activity_device_album layout on top of the
 * data-binding base class, plus static inflate and bind entry points. Each non-deprecated overload
 * adds DataBindingUtil's default component and forwards to its deprecated twin. The twin hands
 * this layout's id to ViewDataBinding, and the library builds the concrete subclass for that
 * layout. That subclass supplies every constructor argument. The class is abstract, so instances
 * come only through these entry points.
 */
package com.jalmedor.camera.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmedor.camera.R;

public abstract class ActivityDeviceAlbumBinding extends ViewDataBinding {
  @NonNull
  public final ExtendedFloatingActionButton fabDelete;

  @NonNull
  public final FloatingActionButton fabSync;

  @NonNull
  public final FloatingActionButton fabUpload;

  @NonNull
  public final LinearLayout layoutEmpty;

  @NonNull
  public final LinearLayout layoutFabGroup;

  @NonNull
  public final RecyclerView rvAlbum;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * _localFieldCount is the number of observable fields the base class tracks.
   * ActivityDeviceAlbumBindingImpl passes 0.
   */
  protected ActivityDeviceAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ExtendedFloatingActionButton fabDelete, FloatingActionButton fabSync,
      FloatingActionButton fabUpload, LinearLayout layoutEmpty, LinearLayout layoutFabGroup,
      RecyclerView rvAlbum, SwipeRefreshLayout swipeRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabDelete = fabDelete;
    this.fabSync = fabSync;
    this.fabUpload = fabUpload;
    this.layoutEmpty = layoutEmpty;
    this.layoutFabGroup = layoutFabGroup;
    this.rvAlbum = rvAlbum;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public static ActivityDeviceAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The default component is whatever was set globally through DataBindingUtil and may be null.
    // The call behaves like the deprecated overload given that component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    // Inflation and binding happen in one call, so the returned object already has every view
    // field filled.
    return ViewDataBinding.<ActivityDeviceAlbumBinding>inflateInternal(inflater, R.layout.activity_device_album, parent, attachToParent, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent, so the inflated root is left detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Same as the four-argument form with a null parent and attachToParent false.
    return ViewDataBinding.<ActivityDeviceAlbumBinding>inflateInternal(inflater, R.layout.activity_device_album, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityDeviceAlbumBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ActivityDeviceAlbumBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id tells the library which binding class to build for view. The cast narrows the
    // base-class result to this type.
    return (ActivityDeviceAlbumBinding)bind(bindingComponent, view, R.layout.activity_device_album);
  }
}
