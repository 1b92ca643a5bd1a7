// Stand-in for Room's TableInfo foreign-key row: ordered by id, then seq.
package G;

public class c_2 implements Comparable<c_2> {
    public final String from, to;
    public final int id, seq;

    public c_2(String from, String to, int id, int seq) { this.from = from; this.to = to; this.id = id; this.seq = seq; }

    @Override
    public int compareTo(c_2 o) { return id != o.id ? Integer.compare(id, o.id) : Integer.compare(seq, o.seq); }
}
