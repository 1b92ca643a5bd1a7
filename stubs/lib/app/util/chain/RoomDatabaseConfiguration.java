// Stand-in for the configuration type that app.util.chain.Combinator takes.
package app.util.chain;

public interface RoomDatabaseConfiguration {
}
