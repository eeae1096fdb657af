package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Outcome of MRGSApplication.share: whether something was shared and, when known, the package of
 * the target the user chose.
 */
public interface MRGSShareResult {
	enum Status {
		SHARED,
		NOT_SHARED
	}

	@NonNull
	Status getStatus();

	@Nullable
	String getChosenTarget();
}
