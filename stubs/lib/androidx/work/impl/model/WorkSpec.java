// Stand-in for WorkManager's WorkSpec list mapping: the WorkInfo states of a list of work specs.
package androidx.work.impl.model;

import java.util.ArrayList;
import java.util.List;

public class WorkSpec {
    /** A copy of the list, or null for null, as the real mapping hands on its items. */
    public static List<Object> toWorkInfos(List<?> specs) {
        return specs == null ? null : new ArrayList<>(specs);
    }
}
