/*
 * Wires activity_user_center's root and its eleven id'd views (the back icon, the ll_ rows, the
 * version and cache-size texts and the logout button) into ActivityUserCenterBinding. mapBindings
 * first fills twelve slots from the id table. The private constructor then hands those slots on,
 * stores itself on the root and marks itself dirty. Rebinding does no view work; it only moves the
 * dirty flag from invalidateAll's 1 back to 0 in executeBindings.
 */
package com.jalmedor.camera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalmedor.camera.R;

public class ActivityUserCenterBindingImpl extends ActivityUserCenterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // View id to slot in the mapBindings array, in layout order. Slot 0 is the root, which is
        // found by its tag "layout/activity_user_center_0".
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.ll_user_agreement, 2);
        sViewsWithIds.put(R.id.ll_privacy_policy, 3);
        sViewsWithIds.put(R.id.ll_help_center, 4);
        sViewsWithIds.put(R.id.ll_feedback, 5);
        sViewsWithIds.put(R.id.ll_check_update, 6);
        sViewsWithIds.put(R.id.versionTV, 7);
        sViewsWithIds.put(R.id.ll_clear_cache, 8);
        sViewsWithIds.put(R.id.tv_cache_size, 9);
        sViewsWithIds.put(R.id.ll_delete_account, 10);
        sViewsWithIds.put(R.id.btn_logout, 11);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityUserCenterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root plus 11 ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * The sorted names of the ids set the order: btn_logout (slot 11) comes first, then iv_back
     * (1), then the ll_ rows from check_update (6) through delete_account (10) down to
     * user_agreement (2), and tv_cache_size (9) and versionTV (7) come last.
     */
    private ActivityUserCenterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's (alphabetical) parameter order, not slot order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // mapBindings has already used the root's layout tag to find it, so the tag is cleared,
        // and setRootTag then records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only dirty bit, because nothing else exists to track; requestRebind
                // then leads to executeBindings, which clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variableId and stores nothing, reporting true, since the layout declares no
        // variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Every read and write of mDirtyFlags takes the instance lock, so hasPendingBindings and
        // invalidateAll see a consistent value.
        synchronized(this) {
            // The layout has no variables or expressions, so binding only marks the state clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
