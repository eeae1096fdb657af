/*
 * Marker interface with no members, typed by the kind of history kept.
 */
package games.my.mrgs.advertising.internal.history;

public interface AdvertHistoryStore<T> {
}
