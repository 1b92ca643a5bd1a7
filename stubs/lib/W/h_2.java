// Stand-in for the Kotlin stdlib's SetBuilder, as far as building it goes: b is its backing map
// builder (b.b() builds it, b.i is its size) and c the shared empty built set.
package W;

public final class h_2<E> {
    public static final h_2<?> c = new h_2<>();

    static {
        c.b.b();
    }

    public final Backing b = new Backing();

    /** Stand-in for the stdlib's MapBuilder: i is its size; b() makes it read-only. */
    public static final class Backing {
        public int i;
        public boolean readOnly;

        public void b() {
            readOnly = true;
        }
    }
}
