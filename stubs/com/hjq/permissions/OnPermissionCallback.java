// Stand-in for the com.hjq.permissions runtime-permission library (OnPermissionCallback), which
// Maven Central does not serve: the result callback of XXPermissions.request, as the app
// overrides it (or passes a two-argument lambda for onGranted alone).
package com.hjq.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Called with the permissions that are granted (when at least one is); allGranted tells
     * whether that is every requested permission.
     */
    void onGranted(@NonNull List<String> permissions, boolean allGranted);

    /**
     * Called with the permissions that stay denied (when at least one does); doNotAskAgain is
     * true when the system will not ask for one of them again. Callers that only pass onGranted
     * leave a denial unanswered.
     */
    default void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
    }
}
