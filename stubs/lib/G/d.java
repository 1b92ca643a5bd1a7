// Stand-in for Room's TableInfo.Index: an index's name, uniqueness, columns and their orders.
package G;

import java.util.List;

public class d {
    public final String name;
    public final boolean unique;
    public final List<String> columns, orders;

    public d(String name, boolean unique, List<String> columns, List<String> orders) {
        this.name = name; this.unique = unique; this.columns = columns; this.orders = orders;
    }
}
