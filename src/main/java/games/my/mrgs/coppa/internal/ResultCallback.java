/*
 * Receives the outcome of a request, either onSuccess with a non-null result or onError with a
 * non-null MRGSError.
 */
package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

public interface ResultCallback<T> {

	void onSuccess(@NonNull T result);
	void onError(@NonNull MRGSError error);

}
