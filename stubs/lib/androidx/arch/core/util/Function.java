// Stand-in for androidx's arch Function interface: maps one value to another.
package androidx.arch.core.util;

/**
 * Untyped here, unlike androidx's Function<I, O>.
 */
public interface Function {
    Object apply(Object input);
}
