/*
 * Implements Marker with no members of its own.
 */
package app.data.net;

public final class EmptyMarker implements Marker {
}
