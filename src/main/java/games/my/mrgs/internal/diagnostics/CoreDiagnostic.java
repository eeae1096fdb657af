package games.my.mrgs.internal.diagnostics;

import games.my.mrgs.internal.integration.IntegrationCheckModule;

/**
 * Records which steps of an application run the session code reached, for the status section of
 * the integration check report.
 */
public final class CoreDiagnostic extends IntegrationCheckModule {
	private volatile boolean applicationRunCalled;
	private volatile boolean applicationRunWithDeviceIdCalled;
	private volatile boolean applicationRunRequestCalled;

	public void onApplicationRunCalled() {
		applicationRunCalled = true;
	}

	public void onApplicationRunWithDeviceIdCalled() {
		applicationRunWithDeviceIdCalled = true;
	}

	public void onApplicationRunRequestCalled() {
		applicationRunRequestCalled = true;
	}

	@Override
	public String getStatusInfo() {
		return "ApplicationRun:"
				+ "\n\tapplicationRunCalled: " + applicationRunCalled
				+ "\n\tapplicationRunWithDeviceIdCalled: " + applicationRunWithDeviceIdCalled
				+ "\n\tapplicationRunRequestQueued: " + applicationRunRequestCalled;
	}
}
