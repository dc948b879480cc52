// Stand-in for the androidx view binding runtime (androidx.viewbinding), which Maven Central does
// not serve: the interface every generated *Binding class implements, written from its callers.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A holder of the views of one inflated layout; getRoot() is that layout's outermost view. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
