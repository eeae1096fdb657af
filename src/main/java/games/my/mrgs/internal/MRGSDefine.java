package games.my.mrgs.internal;

/**
 * Cipher keys of the SDK's stored files and preferences. The values are this build's own: files
 * written with other keys are not readable and are treated as absent (a new install starts clean).
 */
public final class MRGSDefine {
	/** Key of the request buffers (sendBuf.buf) and of the OAuth token file. */
	public static final String ENCRIPT_BUFFER = "mrgs.buffer.key.v1";
	/** Key of the stored application record. */
	public static final String PASTEBOARD_ENCRYPT_APPLICATIONS = "mrgs.applications.key.v1";
	/** Key of the stored user record. */
	public static final String PASTEBOARD_ENCRYPT_USERS = "mrgs.users.key.v1";
	/** Key of MRGSList files. */
	public static final String ENCRIPT_LIST = "mrgs.list.key.v1";
	/** Key of the application map (AppInfo) and the saved service parameters. */
	public static final String ENCRIPT_APP_INFO = "mrgs.appinfo.key.v1";

	/** Salt of the MyGames hub link hash: the setting mrgs.hub.salt (the SDK's own value is hidden, so none is written here). */
	public static final String SERVER_ENCRYPT = System.getProperty("mrgs.hub.salt", "");

	private MRGSDefine() {
	}

	/** The key text to use for a key constant; the constants are kept as plain text. */
	public static String show_encript_string(String key) {
		return key;
	}
}
