// Stand-in for the Kotlin stdlib's ListBuilder, as far as building it goes: backing is the builder a
// sub-list belongs to (null for the builder itself), length its size, isReadOnly its read-only flag,
// checkIsMutable() the check that it may still change, and Empty the shared empty built list.
package builders;

public final class ListBuilder<E> {
    public static final ListBuilder<?> Empty = new ListBuilder<>();

    static {
        Empty.isReadOnly = true;
    }

    public ListBuilder<E> backing;
    public int length;
    public boolean isReadOnly;

    public void checkIsMutable() {
        if (isReadOnly) throw new UnsupportedOperationException();
    }
}
