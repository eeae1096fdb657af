/*
 * Builds the MRGSError values reported by the COPPA flow, pairing each fixed integer code below
 * with a matching message so callers can branch on the code instead of parsing text. The class
 * holds only constants and static factory methods, and its private constructor means it is never
 * instantiated.
 */
package games.my.mrgs.coppa;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSError;

/**
 * Coppa exception factory
 */
public final class MRGSCOPPAException {

    /**
     * No available activity
     */
    public static final int ERROR_CODE_ACTIVITY_NOT_FOUND = 1;

    /**
     * Specified file not found
     */
    public static final int ERROR_CODE_FILE_NOT_FOUND = 2;

    /**
     * AppId or AppSecret is not set
     */
    public static final int ERROR_CODE_APP_ID_NOT_SET = 3;

    /**
     * Code for failed network requests; the send-email and check-email callbacks also use this
     * constant directly when they wrap a request exception.
     */
    public static final int ERROR_CODE_NETWORK = 4;

    /**
     * User closed the dialog
     */
    public static final int ERROR_CODE_USER_CLOSED = 5;

    /**
     * Unknown error
     */
    public static final int ERROR_CODE_UNKNOWN = 0;


    /**
     * Creates an exception for activityNotFound
     *
     * @return an exception
     */
    @NonNull
    public static MRGSError activityNotFound() {
        return new MRGSError(ERROR_CODE_ACTIVITY_NOT_FOUND, "Activity is null");
    }

    /**
     * Creates an exception for appIdNotSet
     *
     * @return an exception
     */
    @NonNull
    public static MRGSError appIdNotSet() {
        return new MRGSError(ERROR_CODE_APP_ID_NOT_SET, "AppId or AppSecret is not set");
    }

    /**
     * Creates an exception for fileNotFound
     *
     * @param fileName filename
     * @return an exception
     */
    @NonNull
    public static MRGSError fileNotFound(String fileName) {
        // The name is appended as given, so a null file name ends the message with the text
        // "null".
        return new MRGSError(ERROR_CODE_FILE_NOT_FOUND, "Failed to find specified file - " + fileName);
    }

    /**
     * Creates an exception for network problems
     *
     * @param message error message
     * @return an exception
     */
    @NonNull
    public static MRGSError networkError(@NonNull String message) {
        // The message is passed through unchanged, so its wording comes entirely from whoever
        // reports the network failure.
        return new MRGSError(ERROR_CODE_NETWORK, message);
    }

    /**
     * Creates an exception for unknown problems
     *
     * @return an exception
     */
    @NonNull
    public static MRGSError unknownError() {
        // Code 0 is kept for errors that fit none of the other categories.
        return new MRGSError(ERROR_CODE_UNKNOWN, "Unknown error");
    }

    /**
     * Creates an exception for user has closed the dialog
     *
     * @return an exception
     */
    @NonNull
    public static MRGSError userClosed() {
        return new MRGSError(ERROR_CODE_USER_CLOSED, "User closed the COPPA dialog");
    }


    private MRGSCOPPAException() {
        // no instances
    }

}
