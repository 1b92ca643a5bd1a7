/*
 * Base for mutable sets where size is final and delegates to the subclass's computeSize; the
 * Kotlin marker flags the collection as mutable.
 */
package app.util.collections;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableCollection;

public abstract class AbstractSizedSet extends AbstractSet implements Set, KMutableCollection {

    public AbstractSizedSet() {
    }

    public abstract int computeSize();

    @Override
    public final int size() {
        return this.computeSize();
    }

    /**
     * The int argument is ignored, just as in the no-argument constructor.
     */
    public AbstractSizedSet(final int ignored) {
    }
}
