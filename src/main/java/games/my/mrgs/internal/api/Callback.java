/*
 * Receives the outcome of Call.enqueue on a Dispatcher thread.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Callback {

    /**
     * The request could not be carried out (no connection, timeout, ...).
     */
    void onFailure(@NonNull Call call, @NonNull IOException e);

    /**
     * The server answered, with any status code.
     */
    void onResponse(@NonNull Call call, @NonNull HttpResponse response) throws IOException;
}
