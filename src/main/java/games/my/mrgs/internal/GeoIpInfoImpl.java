/*
 * Immutable geo IP result holding country and region strings. One constructor parses them from a
 * JSON object string. The other copies an existing instance, so results can be handed out without
 * sharing the fetcher's object.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.utils.MRGSJson;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeoIpInfoImpl implements MRGSGeoIpInfo {

	public final String country;
	public final String region;

	/**
	 * Malformed JSON throws JSONException, which the fetcher catches and retries; missing keys are
	 * left to MRGSJson.optString.
	 */
	public GeoIpInfoImpl(@NonNull String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		this.country = MRGSJson.optString(json, "country");
		this.region = MRGSJson.optString(json, "region");
	}

	/**
	 * A field-by-field copy is enough because both fields are immutable strings.
	 */
	public GeoIpInfoImpl(@NonNull GeoIpInfoImpl geoIpInfo) {
		this.country = geoIpInfo.country;
		this.region = geoIpInfo.region;
	}

	@Override
	public String getCountry() {
		return country;
	}

	@Override
	public String getRegion() {
		return region;
	}

	@NonNull
	@Override
	public String toString() {
		return "MRGSGeoIpInfo{" +
				"country='" + country + '\'' +
				", region='" + region + '\'' +
				'}';
	}
}
