// Stand-in for concurrent-futures' Completer: receives the result of a piece of work.
package Q;

public class a_2 {
    public Object result;

    public void b(Object value) {
        result = value;
    }
}
