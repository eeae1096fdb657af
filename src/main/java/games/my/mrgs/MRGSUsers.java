/*
 * Holds the current-user state behind an abstract API, backed by one lazily created MRGSUsersImpl.
 * Other classes reach it only through getInstance; for example, MRGSPurchaseEvent reads the
 * current user id from it.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSUsersImpl;
import games.my.mrgs.utils.optional.Optional;

public abstract class MRGSUsers {

	private static volatile MRGSUsers instance;

	@NonNull
	public static MRGSUsers getInstance() {

		// Double-checked locking: the volatile field is read once into a local without locking.
		// Only when it is null does the thread lock and check again, so at most one MRGSUsersImpl
		// is created even under concurrent first calls. The local avoids a second volatile read on
		// the common path.
		MRGSUsers result = instance;
		if (result == null) {
			synchronized (MRGSUsers.class) {
				result = instance;
				if (result == null) instance = result = new MRGSUsersImpl();
			}
		}
		return result;
	}

	/**
	 * Задаст идентификатор текущего пользователя.
	 */
	public abstract void setUserId(@Nullable String userId);

	/**
	 * Вернет строковое значение id текущего пользователя.
	 */
	@Nullable
	public abstract String getCurrentUserId();

	/**
	 * Optional form of the current user id, which MRGSPurchaseEvent.getUserId turns into "" when
	 * empty.
	 */
	public abstract @NonNull Optional<String> getCurrentUserIdOptional();

	/**
	 * Вернет ник пользователя.
	 */
	@Nullable
	public abstract String getNickname();

	/**
	 * Сохранит выбранный пользователем ник.
	 */
	public abstract void setNickname(@Nullable String nickname);

	public abstract @Nullable MRGSUser getCurrentUser();

	/**
	 * Эллегантно отключит текущего пользователя (более корректно чем просто задать userId = nil)
	 */
	@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
	public abstract void logoutCurrentUser();

	/**
	 * Пометит текущего пользователя как читера.
	 */
	public abstract void markUserAsCheater(int cheatingId, int repeatInterval);

	public abstract void markUserAsCheater(int cheatingId, int repeatInterval, String cheaterValue);

	public abstract void setEmail(String email);

	public abstract void sendUserJsonData(String json);

	/**
	 * Вернет UID пользователя.
	 */
	public abstract String generateUserIdentifier();
}
