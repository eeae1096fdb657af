package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * The user set with MRGSUsers.setUserId, as MRGSUsers.getCurrentUser returns it.
 */
public interface MRGSUser {
	@NonNull
	String getUserId();

	/**
	 * Unix seconds of the last setUserId with this id.
	 */
	int getLoginTime();

	/**
	 * Unix seconds of the first setUserId with this id.
	 */
	int getRegisterTime();
}
