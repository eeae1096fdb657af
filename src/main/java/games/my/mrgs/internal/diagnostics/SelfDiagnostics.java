package games.my.mrgs.internal.diagnostics;

import games.my.mrgs.internal.integration.IntegrationLocator;

/**
 * The SDK's own diagnostics, kept in IntegrationLocator so that they appear in the integration
 * check report.
 */
public final class SelfDiagnostics {
	public static final CoreDiagnostic core =
			(CoreDiagnostic) IntegrationLocator.getExternalSdk(CoreDiagnostic.class);

	private SelfDiagnostics() {
	}
}
