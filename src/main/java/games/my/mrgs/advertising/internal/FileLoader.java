package games.my.mrgs.advertising.internal;

/**
 * File loading of the adverts; holds the result codes of a load.
 */
public final class FileLoader {

    private FileLoader() {
    }

    /**
     * Result codes for a file load. OK is the only success value.
     */
    public enum LoadingStatus {
        OK,
        INCORRECT_PARAMS,
        STORAGE_ERROR,
        NO_CONNECTION,
        INVALID_REQUEST,
        SERVER_ERROR,
        BROKEN_FILE,
        INVALID_LINK
    }
}
