package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Outcome of MRGService.checkIntegration: a status and the report text.
 */
public interface MRGSIntegrationCheckResult {
	enum Status {
		PASSED,
		FAILED,
		DISABLED
	}

	@NonNull
	Status getStatus();

	String getCheckResult();
}
