package games.my.mrgs.ccpa.internal;

/**
 * Names the CCPA module reads.
 */
public final class Constants {

    /**
     * Asset with the ISO codes (one a line) of further countries under CCPA; absent = none.
     */
    public static final String CCPA_ISO_IDS_FILE = "mrgsccpa_iso_ids.txt";

    private Constants() {
    }
}
