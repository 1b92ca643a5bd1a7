/*
 * Holds a shared cached ResourceCompat and an EMPTY instance whose three fields are null.
 */
package app.compat.resources;

public abstract class ResourceCompatCache {

    public static ResourceCompat cached;
    public static final ResourceCompat EMPTY = new ResourceCompat(null, null, null);
}
