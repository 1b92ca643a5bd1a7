package app.data.net;

/**
 * A type with no members, implemented by EmptyMarker and PriceSources.
 */
public interface Marker {
}
