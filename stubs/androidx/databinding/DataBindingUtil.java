// Stand-in for the androidx data binding runtime (androidx.databinding), which Maven Central does
// not serve: setContentView / inflate / bind / getDefaultComponent as the app and the generated
// binding classes call them. A real build generates the layout-id -> binding mapper; here the app
// supplies it by calling DataBindingUtil.register(layoutId, factory) for each data binding layout
// (for example register(R.layout.item_device) { c, v -> ItemDeviceBindingImpl(c, v) }) before
// the layout is inflated.
package androidx.databinding;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DataBindingUtil {

    /** Builds the binding of one layout from its inflated root (the *BindingImpl constructor). */
    public interface Factory {
        @NonNull
        ViewDataBinding create(@Nullable DataBindingComponent bindingComponent, @NonNull View root);
    }

    /** Root tag a layout may carry so that bind(View) can tell its layout: "layout/NAME_0". */
    private static final String LAYOUT_TAG_PREFIX = "layout/";

    private static final SparseArray<Factory> FACTORIES = new SparseArray<>();

    @Nullable
    private static DataBindingComponent sDefaultComponent;

    private DataBindingUtil() {
    }

    /** Registers (or replaces) the binding factory for one layout. */
    public static void register(@LayoutRes int layoutId, @NonNull Factory factory) {
        synchronized (FACTORIES) {
            FACTORIES.put(layoutId, factory);
        }
    }

    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(@Nullable DataBindingComponent bindingComponent) {
        sDefaultComponent = bindingComponent;
    }

    /** Sets the layout as the activity's content and returns the binding of its root. */
    public static <T extends ViewDataBinding> T setContentView(@NonNull Activity activity,
            @LayoutRes int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return bind(sDefaultComponent, root, layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater,
            @LayoutRes int layoutId, @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater,
            @LayoutRes int layoutId, @Nullable ViewGroup parent, boolean attachToParent,
            @Nullable DataBindingComponent bindingComponent) {
        View inflated = inflater.inflate(layoutId, parent, attachToParent);
        // Attached, inflate returns the parent; the layout's root is then its last child.
        View root = attachToParent && parent != null
                ? parent.getChildAt(parent.getChildCount() - 1) : inflated;
        return bind(bindingComponent, root, layoutId);
    }

    /**
     * Returns the binding of a layout root: the one already made for it, or a new one when the
     * root carries the layout tag "layout/NAME_0".
     */
    public static <T extends ViewDataBinding> T bind(@NonNull View root) {
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith(LAYOUT_TAG_PREFIX)) {
            throw new IllegalArgumentException("View is not a binding layout root (no "
                    + "\"layout/NAME_0\" tag): " + root);
        }
        String name = ((String) tag).substring(LAYOUT_TAG_PREFIX.length());
        name = name.substring(0, name.lastIndexOf('_'));
        int layoutId = root.getResources().getIdentifier(name, "layout",
                root.getContext().getPackageName());
        return bind(sDefaultComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root, @LayoutRes int layoutId) {
        T existing = getBinding(root);
        if (existing != null) {
            return existing;
        }
        Factory factory;
        synchronized (FACTORIES) {
            factory = FACTORIES.get(layoutId);
        }
        if (factory == null) {
            throw new IllegalStateException("No binding registered for layout "
                    + root.getResources().getResourceName(layoutId)
                    + "; call DataBindingUtil.register(layoutId, factory) first");
        }
        return (T) factory.create(bindingComponent, root);
    }

    /** The binding stored on this root by ViewDataBinding.setRootTag, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T getBinding(@NonNull View view) {
        Object tag = view.getTag();
        return tag instanceof ViewDataBinding ? (T) tag : null;
    }
}
