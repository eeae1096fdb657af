package games.my.mrgs.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGService;

/**
 * Hands metrics, Google purchases and the user id to the mob-tracking module when it was loaded
 * and initialised; without it the events go nowhere.
 */
public final class MRGSMobTrackingDispatcher {

	private MRGSMobTrackingDispatcher() {
	}

	public static void dispatchMetricEvent(int metric, int value, int level, int objectId) {
		dispatchMetricEvent(String.valueOf(metric), value, level, objectId);
	}

	public static void dispatchMetricEvent(String metric, int value, int level, int objectId) {
		MobTrackingBridge bridge = bridge();
		if (bridge != null) {
			bridge.trackMetric(metric, value, level, objectId);
		}
	}

	public static void dispatchPurchase(String skuDetails, String purchaseData, String dataSignature) {
		MobTrackingBridge bridge = bridge();
		if (bridge != null) {
			bridge.trackPurchase(skuDetails, purchaseData, dataSignature);
		}
	}

	public static void dispatchUserId(String userId) {
		MobTrackingBridge bridge = bridge();
		if (bridge != null) {
			bridge.setUserId(userId);
		}
	}

	@Nullable
	private static MobTrackingBridge bridge() {
		return ((MRGServiceImpl) MRGService.getInstance()).moduleRegistry.mobTrackingBridge;
	}
}
