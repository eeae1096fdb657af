/*
 * Stand-in for the Didomi consent SDK's exception (the SDK is not served here): thrown by a consent
 * call made before the SDK is ready.
 */
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException(String message) {
        super(message);
    }
}
