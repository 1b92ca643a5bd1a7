// Stand-in for Kotlin's collection marker interface of mutable lists (kotlin.jvm.internal.markers).
package markers;

public interface SizedList {
}
