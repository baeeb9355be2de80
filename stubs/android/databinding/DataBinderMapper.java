// Stand-in for the data-binding library's DataBinderMapper, which no registry here serves: only
// the member the app's mapper overrides.
package android.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
