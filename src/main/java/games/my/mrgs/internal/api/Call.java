/*
 * One request ready to be run by a RestClient, either on the calling thread (execute) or on the
 * client's Dispatcher (enqueue).
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Call {

    /**
     * Runs the request and blocks until the response arrives. Any HTTP status is a response; only
     * a failure to talk to the server throws.
     */
    @NonNull
    HttpResponse execute() throws IOException;

    /**
     * Runs the request in the background and reports the outcome to the callback.
     */
    void enqueue(@NonNull Callback callback);

    interface Factory {
        Call newCall(HttpRequest request);
    }
}
