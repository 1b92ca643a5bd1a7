// Stand-in for androidx.sqlite's database interface; the same database as H.a_2.
package sqlite;

public interface SupportSQLiteDatabase extends H.a_2 {}
