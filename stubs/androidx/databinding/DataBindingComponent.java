// Stand-in for the androidx data binding runtime (androidx.databinding), which Maven Central does
// not serve: the component type the generated *BindingImpl constructors take. The layouts here
// use no binding adapters, so the component carries no members; it is passed through unchanged.
package androidx.databinding;

public interface DataBindingComponent {
}
