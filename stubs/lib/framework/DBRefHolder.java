// Stand-in for androidx.sqlite's database reference holder: db is the cached wrapper.
package framework;

public class DBRefHolder {
    public FrameworkSQLiteDatabase db;
}
