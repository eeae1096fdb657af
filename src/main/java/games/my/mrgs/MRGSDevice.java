package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Device information of the SDK: identifiers, screen, memory, network state, locale, root status
 * and the geo-ip country. getInstance gives the one DeviceImpl of the process.
 */
public abstract class MRGSDevice {

	private static volatile MRGSDevice instance;

	@NonNull
	public static MRGSDevice getInstance() {
		MRGSDevice localInstance = instance;
		if (localInstance == null) {
			synchronized (MRGSDevice.class) {
				localInstance = instance;
				if (localInstance == null) {
					localInstance = new DeviceImpl();
					instance = localInstance;
				}
			}
		}
		return localInstance;
	}

	/**
	 * Receives the OpenUDID, or null when it could not be retrieved.
	 */
	public interface CallbackOpenUDID {
		void result(@Nullable String openUDID);
	}

	/**
	 * Receives the result of getSendDictionary: an MRGSMap with the device parameters.
	 */
	public interface Callback {
		void callback(Object object);
	}

	public interface AdvertisingIdCallback {
		void onSuccess(@Nullable String advertisingId);

		void onFailure(@NonNull Exception exception);
	}

	public interface OnVendorIdCallback {
		void onSuccess(@Nullable String vendorId);

		void onFailure(@NonNull Exception exception);
	}

	public interface MRGSGoogleAccountListener {
		/**
		 * The chosen account name, "" when the user cancelled, or null when no chooser could be shown.
		 */
		void onGoogleAccountReceived(@Nullable String accountName);
	}

	@Nullable
	public abstract String getAdvertisingId();

	public abstract void getAdvertisingId(@NonNull Context context, @NonNull AdvertisingIdCallback callback);

	public abstract String getAndroidId();

	public abstract int getApplicationHeight();

	public abstract int getApplicationWidth();

	@NonNull
	public abstract String getBuildSerial();

	public abstract String getCarrier();

	public abstract String getCountry();

	public abstract void getGeoIpInfo(@NonNull BiConsumer<MRGSGeoIpInfo, MRGSError> callback);

	public abstract void getGoogleAccountAsync(Activity activity, MRGSGoogleAccountListener callback);

	public abstract String getHwMemoryMax();

	public abstract String getHwMemoryUse();

	@NonNull
	public abstract String getLanguage();

	public abstract String getMacAddressWiFi();

	public abstract String getMacAddressWiFiMD5();

	@NonNull
	public abstract String getModel();

	@NonNull
	public abstract String getName();

	public abstract void getOpenUDID(CallbackOpenUDID callback);

	@NonNull
	public abstract String getPlatform();

	/**
	 * 0 when no network is connected, 1 for a connected mobile or other link, 2 for Wi-Fi or Ethernet.
	 */
	public abstract int getReachability();

	public abstract float getScreenDpiX();

	public abstract float getScreenDpiY();

	public abstract int getScreenHeight();

	public abstract float getScreenScaleDensity();

	public abstract int getScreenWidth();

	public abstract void getSendDictionary(@NonNull Callback callback);

	public abstract int getStatusBarHeight();

	@NonNull
	public abstract String getSystemName();

	@NonNull
	public abstract String getSystemVersion();

	@NonNull
	public abstract String getTimeZone();

	public abstract void getVendorId(@NonNull Context context, @NonNull OnVendorIdCallback callback);

	public abstract boolean hasVendorId();

	public abstract boolean isAdvertisingIdSet();

	public abstract boolean isRooted();

	public abstract void isRootedAsync(@NonNull Consumer<Boolean> callback);

	public abstract void openApplicationDetailsSettings(@NonNull Context context);

	public abstract void retrieveGoogleAdvertisingId(@NonNull AdvertisingIdCallback callback);
}
