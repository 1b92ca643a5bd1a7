// Stand-in for a Kotlin function type taken by app.util.chain.Combinator.
package functions;

public interface ChainOperation {
}
