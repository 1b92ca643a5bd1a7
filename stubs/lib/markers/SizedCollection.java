// Stand-in for Kotlin's collection marker interface of mutable collections (kotlin.jvm.internal.markers).
package markers;

public interface SizedCollection {
}
