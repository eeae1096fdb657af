package ru.pelraro.mrgservice.ccpa.internal.privacy;

/**
 * CCPA data sharing switch for a single third-party SDK.
 */
interface PrivacyLibrary {
    /**
     * True only when the SDK this wrapper drives is on the classpath; the mediator asks this
     * before adding a wrapper, so the two methods below assume the SDK's classes load.
     */
    boolean isLibraryExists();

    /**
     * Each implementation catches its own failures, so one broken SDK does not stop the mediator's
     * loop over the others.
     */
    void allowShareData();

    void preventShareData();
}
