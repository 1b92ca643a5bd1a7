// Stand-in for the Kotlin stdlib's ListBuilder, as far as building it goes: f is the backing
// builder of a sub-list (null for the builder itself), d its length, e its read-only flag,
// e() the check that it may still change, and h the shared empty built list.
package W;

public final class b_2<E> {
    public static final b_2<?> h = new b_2<>();

    static {
        h.e = true;
    }

    public b_2<E> f;
    public int d;
    public boolean e;

    public void e() {
        if (e) throw new UnsupportedOperationException();
    }
}
