// Stand-in for Room's TableInfo parts: an index's name, uniqueness, columns and their orders, and
// a foreign-key row, ordered by id, then seq.
package androidx.room.util;

import java.util.List;

public final class TableInfo {
    /**
     * No equals here, so an Index equals only itself; Room's compares their contents.
     */
    public static class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns, orders;

        public Index(String name, boolean unique, List<String> columns, List<String> orders) {
            this.name = name; this.unique = unique; this.columns = columns; this.orders = orders;
        }
    }

    public static class ForeignKeyWithSequence implements Comparable<ForeignKeyWithSequence> {
        public final String from, to;
        public final int id, seq;

        public ForeignKeyWithSequence(String from, String to, int id, int seq) { this.from = from; this.to = to; this.id = id; this.seq = seq; }

        @Override
        public int compareTo(ForeignKeyWithSequence other) { return id != other.id ? Integer.compare(id, other.id) : Integer.compare(seq, other.seq); }
    }
}
