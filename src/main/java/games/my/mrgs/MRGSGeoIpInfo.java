package games.my.mrgs;

import androidx.annotation.Nullable;

/**
 * Country and region of the device as the MRGS server sees its IP address.
 */
public interface MRGSGeoIpInfo {

	@Nullable
	String getCountry();

	@Nullable
	String getRegion();
}
