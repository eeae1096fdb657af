/*
 * Lets callers stop a pending job. ScaleBitmapTask meets it through AsyncTask's cancel.
 */
package games.my.mrgs.showcase.internal.utils;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
