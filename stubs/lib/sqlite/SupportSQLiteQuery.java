// Stand-in for androidx.sqlite's query interface: the SQL to run.
package sqlite;

public interface SupportSQLiteQuery {
    String getSql();
}
