// Stand-in for Kotlin's Sequence: something that hands out an iterator.
package sequence;

import java.util.Iterator;

public interface IterableSource {
    Iterator iterator();
}
