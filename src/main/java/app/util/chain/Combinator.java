/*
 * Declares a chainable step: execute runs it with a ChainOperation, and the other methods combine
 * steps or build from a RoomDatabaseConfiguration.
 */
package app.util.chain;

import functions.ChainOperation;

public interface Combinator {

    Object execute(Object input, ChainOperation continuation);

    Combinator combineWith(Combinator other);

    Element createResult(RoomDatabaseConfiguration host);

    Combinator withFallback(RoomDatabaseConfiguration host);
}
