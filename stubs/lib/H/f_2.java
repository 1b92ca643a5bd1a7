// Stand-in for androidx.sqlite's query interface: the SQL to run.
package H;

public interface f_2 {
    String getSql();
}
