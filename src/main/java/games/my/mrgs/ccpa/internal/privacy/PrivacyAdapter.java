/*
 * Contract for pushing a data-sharing choice to one SDK, plus a check that the SDK is present.
 */
package games.my.mrgs.ccpa.internal.privacy;

public interface PrivacyAdapter {

    void allowShareData();

    void preventShareData();

    boolean isLibraryExists();
}
