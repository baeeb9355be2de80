// Stand-in for the data-binding library's ViewDataBinding, which no registry here serves: the type
// that a mapper returns for a bound layout.
package android.databinding;

public abstract class ViewDataBinding {
}
