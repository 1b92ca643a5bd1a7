/*
 * Adapts a List or an existing Iterator to a Kotlin Sequence, chosen by kind.
 */
package app.util.collections;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

public final class IteratorSource implements Sequence {

    public final int kind;
    public final Object source;

    public IteratorSource(final int kind,
                          final Object source) {

        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (kind) {
            // Kind 0 returns a fresh iterator from the list on each call, so the sequence can be
            // walked many times.
            case 0: return ((List) source).iterator();
            // Any other kind hands back the same Iterator object every time, so a second walk
            // continues where the first stopped.
            default: return (Iterator) source;
        }
    }
}
