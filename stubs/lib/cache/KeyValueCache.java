// Stand-in for the androidx LruCache that TypefaceCompat keeps loaded typefaces in.
package cache;

import android.util.LruCache;

public final class KeyValueCache extends LruCache<Object, Object> {
    public KeyValueCache(int maxSize) {
        super(maxSize);
    }
}
