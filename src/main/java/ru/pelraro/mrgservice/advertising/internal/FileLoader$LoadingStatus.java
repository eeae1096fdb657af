/*
 * Lists the possible results of a file load: OK and seven other statuses.
 */
package ru.pelraro.mrgservice.advertising.internal;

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
