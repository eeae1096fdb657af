/*
 * Records its creation time as a Unix timestamp and defines a five-minute (300-second) session
 * timeout.
 */
package games.my.mrgs.internal;

import games.my.mrgs.EncryptionUtils;

import java.util.concurrent.TimeUnit;

public final class SessionTimer {
	private final static long SESSION_TIMEOUT = TimeUnit.MINUTES.toSeconds(5);
	private  long lastActionTime;

	public SessionTimer() {
		lastActionTime = EncryptionUtils.unixTimestamp();
	}
}
