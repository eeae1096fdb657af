/*
 * Holds the settings used to initialise the SDK: an app id, an app secret and a platform fixed at
 * construction, plus mutable flags and optional strings. Objects come from four places: the
 * unchecked constructor, init (which checks its arguments first), the copy constructor, or a
 * JSONObject. toJson writes exactly the ten keys that the JSON constructor reads. Every field is
 * public and has a getter, and the non-final ones have a setter, so direct writes and setter calls
 * change the same state.
 */
package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Параметры для инициализации MRGS SDK
 */
public final class MRGServiceParams {

    /**
     * The three identity fields are final and set only by a constructor; every other field may
     * change after construction.
     */
    public final String appId;
    public final String appSecret;
    public final MRGSPlatform platform;

    /**
     * Flags default to false, the same default the JSON constructor uses when a key is missing.
     */
    public boolean debuggable = false;
    public boolean testDevice = false;
    public boolean crashReportEnabled = false;

    /**
     * Optional strings start as null here; toString prints each one only when it is non-null.
     */
    public String pushIcon = null;
    public String pushIconLarge = null;
    public String utmSource = null;

    public boolean useMyGamesBillingOnly = false;

    /**
     * Performs no argument checks; init is the route that checks them first.
     */
    public MRGServiceParams(
            final String appId,
            final String appSecret,
            final MRGSPlatform platform
    ) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.platform = platform;
    }

    /**
     * Delegates to the JSON constructor, so it throws the JSONException raised there when a field
     * check fails.
     */
    public static MRGServiceParams from(final JSONObject json) throws JSONException {
        return new MRGServiceParams(json);
    }

    /**
     * Инициализация базовых параметров MRGS SDK
     *
     * @param appId     Идентификатор приложения
     * @param appSecret AppSecret приложения
     * @param platform  Идентификатор платформы, на которой используется приложение
     * @return Экземпляр параметров MRGS SDK
     * @see MRGSPlatform
     */
    public static MRGServiceParams init(
            String appId,
            String appSecret,
            MRGSPlatform platform) {

        androidx.appcompat.b_2.A(appId, "MRGS appId cannot be null or empty");
        androidx.appcompat.b_2.A(appSecret, "MRGS appSecret cannot be null or empty");
        if (platform == null) throw new NullPointerException("MRGS platform cannot be null");
        return new MRGServiceParams(appId, appSecret, platform);
    }

    /**
     * Returns a new object with the same ten field values; later setter calls on either object do
     * not change the other.
     */
    public MRGServiceParams copy() {
        return new MRGServiceParams(this);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    /**
     * Флаг тестового устройства
     */
    public boolean isTestDevice() {
        return testDevice;
    }

    /**
     * Флаг отправки крашей в MRGS
     */
    public boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    /**
     * Набор изображений из ресурсов приложения, которые отображаются в Push-сообщениях
     *
     * @return изображение маленькое
     */
    public String getPushIcon() {
        return pushIcon;
    }

    /**
     * Набор изображений из ресурсов приложения, которые отображаются в Push-сообщениях
     *
     * @return изображение большое
     */
    public String getPushIconLarge() {
        return pushIconLarge;
    }

    /**
     * Флаг использования только платежей через MyGames
     */
    public boolean shouldUseMyGamesBillingOnly() {
        return useMyGamesBillingOnly;
    }

    /**
     * Источник установки игры
     */
    public String getUtmSource() {
        return utmSource;
    }

    /**
     * Устанавливает флаг режима отладки
     *
     * @param debuggable Включает режим отладки, если TRUE
     */
    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * Устанавливает флаг тестового устройства
     */
    public void setTestDevice(boolean testDevice) {
        this.testDevice = testDevice;
    }

    /**
     * Включает / выключает отправку крашей в MRGS
     */
    public void setCrashReportEnabled(boolean crashReportEnabled) {
        this.crashReportEnabled = crashReportEnabled;
    }

    /**
     * Установка набора изображений из ресурсов приложения, которые отображаются в Push-сообщениях
     *
     * @param resName изображение маленькое
     */
    public void setPushIcon(String resName) {
        this.pushIcon = resName;
    }

    /**
     * Набор изображений из ресурсов приложения, которые отображаются в Push-сообщениях
     *
     * @param resName изображение большое
     */
    public void setPushIconLarge(String resName) {
        this.pushIconLarge = resName;
    }

    /**
     * Включает использование только платежей через MyGames
     */
    public void setUseMyGamesBillingOnly(boolean useMyGamesBillingOnly) {
        this.useMyGamesBillingOnly = useMyGamesBillingOnly;
    }

    /**
     * Устанавливает источник установки игры для аналитики установок.
     */
    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    /**
     * putOpt skips null values, so a null pushIcon, pushIconLarge or utmSource leaves its key out.
     * The platform is written as its platformName string. When the JSON constructor reads such a
     * missing key back, it gets an empty string, not null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("app_id", appId);
        json.putOpt("app_secret", appSecret);
        json.putOpt("platform", platform.platformName);
        json.putOpt("is_debuggable", debuggable);
        json.putOpt("is_test_device", testDevice);
        json.putOpt("is_crash_report_enabled", crashReportEnabled);
        json.putOpt("push_icon", pushIcon);
        json.putOpt("push_icon_large", pushIconLarge);
        json.putOpt("use_my_games_billing_only", useMyGamesBillingOnly);
        json.putOpt("utm_source", utmSource);
        return json;
    }

    @Override
    public String toString() {
        // The identity fields and flags are always printed; the three optional strings appear only
        // when non-null, so an object loaded from JSON prints them even when they are empty.
        StringBuilder str = new StringBuilder();
        str.append("MRGServiceParams{");
        str.append("appId='").append(appId).append('\'');
        str.append(", appSecret='").append(appSecret).append('\'');
        str.append(", platform=").append(platform);
        str.append(", isDebuggable=").append(debuggable);
        str.append(", isTestDevice=").append(testDevice);
        str.append(", isCrashReportEnabled=").append(crashReportEnabled);
        if (pushIcon != null) {
            str.append(", pushIcon='").append(pushIcon).append('\'');
        }
        if (pushIconLarge != null) {
            str.append(", pushIconLarge='").append(pushIconLarge).append('\'');
        }
        if (utmSource != null) {
            str.append(", utmSource='").append(utmSource).append('\'');
        }
        return str.append('}').toString();
    }

    /**
     * Copies all ten fields one by one; a field added to the class must also be added here, in
     * toJson and in the JSON constructor, or copies and JSON round trips will drop it.
     */
    public MRGServiceParams(MRGServiceParams params) {
        this.appId = params.appId;
        this.appSecret = params.appSecret;
        this.platform = params.platform;
        this.debuggable = params.debuggable;
        this.testDevice = params.testDevice;
        this.crashReportEnabled = params.crashReportEnabled;
        this.pushIcon = params.pushIcon;
        this.pushIconLarge = params.pushIconLarge;
        this.useMyGamesBillingOnly = params.useMyGamesBillingOnly;
        this.utmSource = params.utmSource;
    }

    /**
     * optString returns an empty string, never null, for a missing key, so every string read here
     * is non-null. The app id and secret are checked before the platform, so the first failing
     * check decides the exception message.
     */
    public MRGServiceParams(JSONObject json) throws JSONException {
        appId = json.optString("app_id");
        if (androidx.appcompat.b_2.d0(appId)) {
            throw new JSONException("App id cannot be null or empty.");
        }
        appSecret = json.optString("app_secret");
        if (androidx.appcompat.b_2.d0(appSecret)) {
            throw new JSONException("App secret cannot be null or empty.");
        }
        try {
            // An IllegalArgumentException from MRGSPlatform.from is rethrown as a JSONException
            // with the raw value appended, so callers deal with only one exception type.
            platform = MRGSPlatform.from(json.optString("platform"));
        } catch (IllegalArgumentException ex) {
            throw new JSONException("Invalid MRGS platform: " + json.optString("platform"));
        }
        debuggable = json.optBoolean("is_debuggable", false);
        testDevice = json.optBoolean("is_test_device", false);
        crashReportEnabled = json.optBoolean("is_crash_report_enabled", false);
        // Unlike the other constructors, this one leaves absent optional strings as empty strings
        // rather than null.
        pushIcon = json.optString("push_icon");
        pushIconLarge = json.optString("push_icon_large");
        useMyGamesBillingOnly = json.optBoolean("use_my_games_billing_only", false);
        utmSource = json.optString("utm_source");
    }
}
