/*
 * Callback for a login: onSuccess gets the credentials, onError the failure.
 */
package games.my.mrgs.authentication;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/** The result of a login. */
public interface MRGSLoginCallback {
    void onSuccess(@NonNull MRGSCredentials credentials);

    void onError(@NonNull MRGSError error);
}
