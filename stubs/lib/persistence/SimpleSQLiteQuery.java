// Stand-in for androidx.sqlite's SimpleSQLiteQuery: a query from a fixed SQL string.
package persistence;

public class SimpleSQLiteQuery implements H.f_2 {
    private final String sql;

    public SimpleSQLiteQuery(String sql) { this.sql = sql; }

    @Override
    public String getSql() { return sql; }
}
