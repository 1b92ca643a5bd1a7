/*
 * Base for mutable lists where subclasses supply computeSize and extractAt; size and remove(int)
 * are final and only delegate to them, and the Kotlin marker interface flags the list as mutable.
 */
package app.util.collections;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class AbstractRemovableList extends AbstractList implements List, KMutableList {

    public AbstractRemovableList() {
    }

    public abstract int computeSize();

    public abstract Object extractAt(final int offset);

    @Override
    public final Object remove(final int offset) {
        return this.extractAt(offset);
    }

    @Override
    public final int size() {
        return this.computeSize();
    }

    /**
     * The int argument is ignored, so this behaves exactly like the no-argument constructor.
     */
    public AbstractRemovableList(final int ignored) {
    }
}
