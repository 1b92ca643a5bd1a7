// Stand-in for androidx's arch Function interface: maps one value to another.
package j;

public interface a_2 {
    Object apply(Object input);
}
