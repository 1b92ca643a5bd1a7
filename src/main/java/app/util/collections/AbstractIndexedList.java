/*
 * size is final and asks computeSize on every call; nothing is cached, so the size follows
 * whatever computeSize reports each time.
 */
package app.util.collections;

import java.util.AbstractList;

/**
 * Read-only indexed list whose size comes from computeSize; subclasses supply get.
 */
public abstract class AbstractIndexedList extends AbstractList {

    public abstract int computeSize();

    @Override
    public final int size() {
        return computeSize();
    }
}
