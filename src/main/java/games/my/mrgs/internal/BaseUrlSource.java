/*
 * Marker type for objects that supply the service's base URL.
 */
package games.my.mrgs.internal;

public interface BaseUrlSource {
}
