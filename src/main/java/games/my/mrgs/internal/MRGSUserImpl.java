/*
 * Builds an immutable user value from an MRGSMap through from. A userId of any type becomes its
 * toString, or an empty string when it is absent, and times that are not Numbers become 0.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUser;

/**
 * Snapshot of MRGSUsersImpl's user record (userId, loginTime, registerTime).
 */
final class MRGSUserImpl implements MRGSUser {
	@NonNull
	private final String userId;
	private final int loginTime;
	private final int registerTime;

	private MRGSUserImpl(@NonNull String userId, int loginTime, int registerTime) {
		this.userId = userId;
		this.loginTime = loginTime;
		this.registerTime = registerTime;
	}

	/**
	 * Missing times read as 0.
	 */
	@NonNull
	static MRGSUser from(@NonNull MRGSMap userInfo) {
		Object id = userInfo.get("userId");
		return new MRGSUserImpl(id != null ? id.toString() : "",
				toInt(userInfo.get("loginTime")), toInt(userInfo.get("registerTime")));
	}

	/**
	 * Strings such as "123" are not parsed and give 0. A Double such as 12.9 is narrowed by
	 * intValue to 12.
	 */
	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@NonNull
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public int getLoginTime() {
		return loginTime;
	}

	@Override
	public int getRegisterTime() {
		return registerTime;
	}

	@NonNull
	@Override
	public String toString() {
		return "MRGSUser{userId='" + userId + "', loginTime=" + loginTime + ", registerTime=" + registerTime + '}';
	}
}
