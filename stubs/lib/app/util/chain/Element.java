// Stand-in for the element type that app.util.chain.Combinator creates.
package app.util.chain;

public interface Element {
}
