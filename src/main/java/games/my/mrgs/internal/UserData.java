/*
 * User record read from an MRGSMap and written back to one under the same keys: userId, loginTime
 * and registerTime. The times are ints read with 0 passed as the fallback to get, and userId may
 * be null.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUser;

public final class UserData implements MRGSUser {

	@Nullable
	public final String userId;
	public final int loginTime;
	public final int registerTime;

	/**
	 * A userId that is not a String, or a time value that is not an Integer, throws
	 * ClassCastException here.
	 */
	public UserData(MRGSMap map) {
		userId = (String) map.get("userId");
		// Unboxing would throw NullPointerException if get returned null despite the fallback
		// argument.
		loginTime = (Integer) map.get("loginTime", 0);
		registerTime = (Integer) map.get("registerTime", 0);
	}

	@Override
	public int getLoginTime() {
		return loginTime;
	}

	@Override
	public int getRegistrationTime() {
		return registerTime;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@NonNull
	@Override
	public MRGSMap toMap() {
		// Writes the same three keys the constructor reads, so the result can be passed back to
		// the constructor.
		MRGSMap map = new MRGSMap();
		map.addObject("userId", userId);
		map.addObject("loginTime", loginTime);
		map.addObject("registerTime", registerTime);
		return map;
	}

	@NonNull
	@Override
	public String toString() {
		return "MRGSUser{" +
				"userId='" + userId + '\'' +
				", loginTime=" + loginTime +
				", registrationTime=" + registerTime +
				'}';
	}
}
