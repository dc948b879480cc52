/*
 * Abstract data-binding holder for the user center screen. It keeps one final reference per view
 * with an id in activity_user_center and offers static inflate and bind entry points. Every
 * inflate overload ends in ViewDataBinding.inflateInternal with R.layout.activity_user_center, and
 * bind checks an existing view against that same layout. The instance that comes back is the
 * concrete subclass that DataBinderMapperImpl registers for the layout, which hands its views to
 * the protected constructor. The overloads that are not deprecated only add
 * DataBindingUtil.getDefaultComponent() as the component.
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

import com.jalmedor.camera.R;

/**
 * Abstract holder for activity_user_center: the menu rows, the version and cache-size labels and
 * the logout button.
 */
public abstract class ActivityUserCenterBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnLogout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llCheckUpdate;

  @NonNull
  public final LinearLayout llClearCache;

  @NonNull
  public final LinearLayout llDeleteAccount;

  @NonNull
  public final LinearLayout llFeedback;

  @NonNull
  public final LinearLayout llHelpCenter;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llUserAgreement;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView versionTV;

  /**
   * Views come in alphabetical field order; _localFieldCount is 0 from the subclass, as the
   * layout watches no observable fields.
   */
  protected ActivityUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnLogout, ImageView ivBack, LinearLayout llCheckUpdate, LinearLayout llClearCache,
      LinearLayout llDeleteAccount, LinearLayout llFeedback, LinearLayout llHelpCenter,
      LinearLayout llPrivacyPolicy, LinearLayout llUserAgreement, TextView tvCacheSize,
      TextView versionTV) {
    // Seven of the parameters are LinearLayouts, so if the subclass swapped two of them it would
    // still compile but wire a click handler to the wrong menu row.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogout = btnLogout;
    this.ivBack = ivBack;
    this.llCheckUpdate = llCheckUpdate;
    this.llClearCache = llClearCache;
    this.llDeleteAccount = llDeleteAccount;
    this.llFeedback = llFeedback;
    this.llHelpCenter = llHelpCenter;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llUserAgreement = llUserAgreement;
    this.tvCacheSize = tvCacheSize;
    this.versionTV = versionTV;
  }

  /**
   * With attachToParent true and a non-null parent, the inflated tree is added to parent; with
   * false, parent only supplies the layout params.
   */
  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityUserCenterBinding>inflateInternal(inflater, R.layout.activity_user_center, parent, attachToParent, bindingComponent);
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not resolved until the view is
   * attached.
   */
  @NonNull
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityUserCenterBinding>inflateInternal(inflater, R.layout.activity_user_center, null, false, bindingComponent);
  }

  /**
   * For a view that is already inflated from activity_user_center, for example through
   * setContentView, rather than a fresh inflation.
   */
  @NonNull
  public static ActivityUserCenterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @NonNull
  @Deprecated
  public static ActivityUserCenterBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast holds only for a view that is the root of activity_user_center.
    return (ActivityUserCenterBinding)bind(bindingComponent, view, R.layout.activity_user_center);
  }
}
