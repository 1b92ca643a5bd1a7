// Stand-in for the Kotlin stdlib's SetBuilder, as far as building it goes: backing is its map
// builder (backing.build() builds it, backing.size is its size) and Empty the shared empty built set.
package builders;

public final class SetBuilder<E> {
    public static final SetBuilder<?> Empty = new SetBuilder<>();

    static {
        Empty.backing.build();
    }

    public final MapBuilder backing = new MapBuilder();

    /** Stand-in for the stdlib's MapBuilder: size is its size; build() makes it read-only. */
    public static final class MapBuilder {
        public int size;
        public boolean isReadOnly;

        public void build() {
            isReadOnly = true;
        }
    }
}
