// Stand-in for kotlin.coroutines.CoroutineContext.Key: identifies an element of a context.
package Y;

public interface h_2<E extends g_2> {
}
