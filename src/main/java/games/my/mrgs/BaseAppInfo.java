package games.my.mrgs;

import games.my.mrgs.internal.MRGSApplicationImpl;

/**
 * Parent of the session-side app info (internal.AppInfo). The MRGS credentials are not kept
 * twice: they are read from and written to MRGSApplication, which signs and addresses the
 * requests with them.
 */
public abstract class BaseAppInfo {

	public String getAppId() {
		return MRGSApplication.getInstance().getAppId();
	}

	public void setAppId(String appId) {
		((MRGSApplicationImpl) MRGSApplication.getInstance()).setAppId(appId);
	}

	public String getAppSecret() {
		return MRGSApplication.getInstance().getAppSecret();
	}

	public void setAppSecret(String appSecret) {
		((MRGSApplicationImpl) MRGSApplication.getInstance()).setAppSecret(appSecret);
	}

	public abstract String getProjectId();

	public abstract String getClientId();

	public abstract String getApplicationVersion();

	public abstract String getApplicationBuild();

	public abstract String getApplicationBundleName();
}
