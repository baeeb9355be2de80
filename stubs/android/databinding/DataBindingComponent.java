// Stand-in for the DataBindingComponent that the data-binding compiler writes for a module: the
// type that a mapper is handed.
package android.databinding;

public interface DataBindingComponent {
}
