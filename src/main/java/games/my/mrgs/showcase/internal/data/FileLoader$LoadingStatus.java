/*
 * Outcomes reported for one campaign image download and check.
 */
package games.my.mrgs.showcase.internal.data;

public enum FileLoader$LoadingStatus {

    OK,
    INCORRECT_PARAMS,
    STORAGE_ERROR,
    NO_CONNECTION,
    INVALID_REQUEST,
    SERVER_ERROR,
    BROKEN_FILE,
    INVALID_LINK

}
