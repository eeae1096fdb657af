package games.my.mrgs.authentication;

/** Error codes of the authentication errors (AuthErrors). */
public enum MRGSAuthenticationError {
    API_ERROR(1),
    CANCELED(2),
    NO_CONNECTION(3),
    NOT_LOGGED_IN(4),
    NOT_SUPPORTED(5),
    TIMEOUT(6);

    public final int code;

    MRGSAuthenticationError(int code) {
        this.code = code;
    }
}
