/*
 * Abstract value type for a custom purchase, with getters for transaction, product, price,
 * currency, title and description, and a builder that sets only title and description before
 * build.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Revenue of one purchase made through the game's own billing, reported with
 * MRGSPurchaseEvent.custom.
 */
public abstract class MRGSRevenue {

	@NonNull
	public abstract String getTransactionId();

	@NonNull
	public abstract String getProductId();

	public abstract float getPrice();

	@NonNull
	public abstract String getPriceCurrency();

	@NonNull
	public abstract String getTitle();

	@NonNull
	public abstract String getDescription();

	/**
	 * Can throw JSONException, so a caller that builds the JSON must handle that failure.
	 */
	@NonNull
	public abstract JSONObject toJson() throws JSONException;

	public interface Builder {
		@NonNull
		Builder setTitle(String title);

		@NonNull
		Builder setDescription(String description);

		@NonNull
		MRGSRevenue build();
	}
}
