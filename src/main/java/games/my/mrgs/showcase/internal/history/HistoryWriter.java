/*
 * Type with no methods, which HistoryPreferences implements as the history store.
 */
package games.my.mrgs.showcase.internal.history;

public interface HistoryWriter<T> {
}
