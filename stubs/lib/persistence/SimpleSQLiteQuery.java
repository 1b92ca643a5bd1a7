// Stand-in for androidx.sqlite's SimpleSQLiteQuery: a query from a fixed SQL string.
package persistence;

import sqlite.SupportSQLiteQuery;

public class SimpleSQLiteQuery implements SupportSQLiteQuery {
    private final String sql;

    /**
     * Takes no bind arguments, unlike androidx's SimpleSQLiteQuery.
     */
    public SimpleSQLiteQuery(String sql) { this.sql = sql; }

    @Override
    public String getSql() { return sql; }
}
