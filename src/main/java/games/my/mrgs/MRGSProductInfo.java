package games.my.mrgs;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Store details of a product; MRGSPurchaseEvent.google reads them as the store's product JSON.
 */
public abstract class MRGSProductInfo {

	@NonNull
	public abstract JSONObject toJson();
}
