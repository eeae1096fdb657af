package games.my.mrgs.internal;

/**
 * Implemented by the mob-tracking module (MRGSModules.MOB_TRACKING); ModuleManager keeps the
 * initialised one, and MRGSMobTrackingDispatcher hands it the SDK's events.
 */
public interface MobTrackingBridge {
	void trackMetric(String metric, int value, int level, int objectId);

	void trackPurchase(String skuDetails, String purchaseData, String dataSignature);

	void setUserId(String userId);
}
