/*
 * Holds the process-wide integration state of MRGS as a lazily created singleton and builds the
 * integration check report from it. Public flags and fields are written from outside, for example
 * by IntegrationCheckCallback, and read by runIntegrationCheck. That method first collects
 * recommendation lines to choose PASSED or FAILED. It then formats a longer report with settings,
 * status sections and those recommendations. Extra modules are registered once per class through
 * getExternalSdk and contribute problem, status and settings text, while sdkProblems is guarded by
 * the instance monitor.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.internal.AnalyticsState;
import games.my.mrgs.internal.ReflectionUtils;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the integration state of MRGS and builds the integration check report.
 */
public final class IntegrationLocator {
    public static volatile IntegrationLocator instance;

    /**
     * One module per class, created lazily by getExternalSdk. The values are iterated three times
     * per report, in HashMap order, which is not fixed.
     */
    public final HashMap<Class<?>, IntegrationCheckModule> externalSdks;

    /**
     * The boolean flags start false except allExternalSdksStarted. The constructor sets that one
     * to true, so the report assumes the SDKs started until something clears it.
     */
    public boolean initCalledMoreThanOnce;
    public boolean startedInitialization;
    public boolean initialized;
    public boolean userAuthorized;
    public boolean onStartCalled;
    public boolean onStopCalled;
    public boolean networkRequestCompleted;
    public boolean anyNetworkRequestCompleted;
    public boolean integrationCheckCompleted;
    public boolean allExternalSdksStarted;
    /**
     * Starts as ""; IntegrationCheckCallback.onUploadFailed overwrites it with the failure reason.
     */
    public String networkError;
    /**
     * Entries have the form "sdk: problem". The list is guarded by this, both in addSdkProblem and
     * in the block in runIntegrationCheck that reads it.
     */
    public final ArrayList<String> sdkProblems;
    /**
     * Null until IntegrationCheckCallback.onLoadData receives a response map. While it is null,
     * the server checks section is left out of the report.
     */
    public IntegrationCheckConfig serverChecks;
    /**
     * Client bundle id, compared with the server's; starts empty.
     */
    public String bundleId;
    public IntegrationLocator() {
        this.externalSdks = new HashMap<>();
        this.bundleId = "";
        this.allExternalSdksStarted = true;
        this.networkError = "";
        this.sdkProblems = new ArrayList<>();
    }

    /**
     * Returns the module for clazz, creating it through ReflectionUtils.createInstance from the
     * class name on first request and reusing it afterwards. The first map read is outside the
     * lock, and the second, under the class lock, keeps two racing callers from creating two
     * instances. The created object is cast to IntegrationCheckModule, so a class of another type
     * throws ClassCastException.
     */
    public static IntegrationCheckModule getExternalSdk(Class<?> clazz) {
        IntegrationLocator locator = getInstance();
        IntegrationCheckModule checkModule = locator.externalSdks.get(clazz);
        if (checkModule == null) {
            synchronized (IntegrationLocator.class) {
                checkModule = locator.externalSdks.get(clazz);
                if (checkModule == null) {
                    checkModule = (IntegrationCheckModule) ReflectionUtils.createInstance(clazz.getName()).instance;
                    locator.externalSdks.put(clazz, checkModule);
                }
            }
        }
        return checkModule;
    }

    public static IntegrationLocator getInstance() {
        // Double-checked locking on the volatile field creates the singleton at most once.
        if (instance == null) {
            synchronized (IntegrationLocator.class) {
                if (instance == null) {
                    instance = new IntegrationLocator();
                }
            }
        }
        return instance;
    }

    /**
     * Example: addSdkProblem("ads", "not linked") stores "ads: not linked". The entry is printed
     * in the report as a tab-and-dash bullet when allExternalSdksStarted is false.
     */
    public synchronized void addSdkProblem(String problemSdk, String problem) {
        sdkProblems.add(problemSdk + ": " + problem);
    }

    /**
     * Returns FAILED with a single message when initialization never started or did not finish.
     * Otherwise the status is PASSED only if no check below added a recommendation. In every case
     * the returned text is the full report, with the recommendations embedded in it.
     */
    public IntegrationCheckResultImpl runIntegrationCheck(MRGServiceParams mrgsSettings) {
        Map.Entry<MRGSIntegrationCheckResult.Status, String> integrationResult = null;
        StringBuilder recommendations = new StringBuilder();
        if (this.startedInitialization) {
            if (this.initialized){
                final Optional<String> userAgent = DeviceIdentifierUtils.userAgent;
                boolean isTestDevice = false;
                // Any failure asking the service is swallowed and treated as not a test device.
                try {
                    isTestDevice = MRGService.getInstance().isTestDevice();
                } catch (Exception ignored) {
                }
                if (isTestDevice) {
                    recommendations.append("Turn off testDevice setting in MRGService.xml or in mrgs initialization params.\n");
                }
                if (this.initCalledMoreThanOnce) {
                    recommendations.append("Initialization method called more than once - you should call init method only once\n");
                }
                // Three cases. With no request at all, the user is asked to call again later. If
                // some request finished but not the check request, the same applies. If the check
                // request finished, a connection failure is reported when networkRequestCompleted
                // is false or networkError is not empty.
                if (this.anyNetworkRequestCompleted) {
                    if (this.integrationCheckCompleted) {
                        if (!this.networkRequestCompleted || MRGSStringUtils.isNotEmpty(this.networkError)) {
                            recommendations.append("Failed to connect to MRGS server. ");
                            if (MRGSStringUtils.isNotEmpty(this.networkError)) {
                                // Example: networkError "timeout" gives "Network failure reason:
                                // timeout. Maybe, ...". If networkRequestCompleted is false and
                                // the error is empty, the unknown-reason line is added instead.
                                recommendations.append(String.format("Network failure reason: %s. Maybe, did you initialize MRGService with wrong appId or secret?\n", this.networkError));
                            }
                            else {
                                recommendations.append("Unknown reason. Please, contact us.\n");
                            }
                        }
                    }
                    else {
                        recommendations.append("No response-based network requests was completed to MRGS server. Just now we've added a special response-based request to server. Please, call this method later, to see, if networking is correct.\n");
                    }
                }
                else {
                    recommendations.append("No network requests was completed to MRGS server, please, call this method later, to see, if networking is correct.\n");
                }

                if (!this.userAuthorized) {
                    recommendations.append("User was not authorized! You MUST to authorize user by calling MRGSUsers#setUserId(<USER_ID>);.\n");
                }

                // Modules with nothing to report return "" by default, which adds nothing and
                // keeps PASSED possible.
                for (IntegrationCheckModule sdk: externalSdks.values()) {
                    recommendations.append(sdk.getProblemMessage());
                }

                // If the check request did not complete, or no usable response map arrived, the
                // single request-failed line is added instead of the server checks.
                if (this.integrationCheckCompleted && this.serverChecks != null) {
                    if (this.serverChecks != null && this.serverChecks.invalidPlatform) {
                        recommendations.append(
                                "MRGS appId is incorrect. Maybe you took it from IOS application. " +
                                        "Please get valid appId from https://console.example. " +
                                        "Learn more: https://console.example/Doc/ru/install/\n");
                    }

                    if (this.serverChecks != null && this.serverChecks.emptyPaymentsSecret) {
                        recommendations.append("Payments validation key was not added to https://console.example. We can't track payments without it. " +
                                "Please add a valid payments validation key in app settings at https://console.example. " +
                                "Learn more: https://console.example/Doc/ru/payments/environment-setting/#android\n");
                    }

                    if (this.serverChecks != null && MRGSStringUtils.isNotEmpty(this.serverChecks.paymentsSettingsError)) {
                        recommendations.append("Payments settings of application at console.example are incorrect: ");
                        recommendations.append(this.serverChecks.paymentsSettingsError);
                        recommendations.append("\n");
                    }

                    // Reported only when the server sends a non-empty bundle id. Example: client
                    // "a.b" and server "a.c" add the mismatch line, while a server value of ""
                    // adds nothing.
                    if (this.serverChecks != null && MRGSStringUtils.isNotEmpty(this.serverChecks.bundleId) && !this.serverChecks.bundleId.equals(this.bundleId)) {
                        recommendations.append(String.format("BundleId doesn't match with MRGS console. Client has %s, but MRGS console has %s.", this.bundleId, this.serverChecks.bundleId));
                        recommendations.append("\n");
                    }
                }
                else {
                    recommendations.append("Check integration request failed. Please check initialization params: MRGS APP_ID and MRGS SIGNATURE\n");
                }

                if (!this.allExternalSdksStarted) {
                    recommendations.append("Failed to start all external SDKs. Check linking of all external SDKs, which are enabled in MRGS settings.\n");
                    // Reads sdkProblems under the same monitor addSdkProblem uses, so a concurrent
                    // add cannot change the list during iteration.
                    synchronized (this) {
                        if (!this.sdkProblems.isEmpty()) {
                            recommendations.append("SDKs problems:");
                            recommendations.append("\n");
                            for (String sdkProblem : sdkProblems) {
                                recommendations.append("\t- ");
                                recommendations.append(sdkProblem);
                                recommendations.append("\n");
                            }
                        }
                    }
                }

                // Status is chosen before the pass message is appended. Choosing it afterwards
                // would see non-empty text and always yield FAILED.
                final MRGSIntegrationCheckResult.Status status = recommendations.length() == 0 ?
                        MRGSIntegrationCheckResult.Status.PASSED :
                        MRGSIntegrationCheckResult.Status.FAILED;

                if (recommendations.length() == 0) {
                    recommendations.append("All checks have passed correctly.\n");
                }
                integrationResult = new AbstractMap.SimpleEntry<>(status,
                        recommendations.toString());
            }
            else {
                recommendations.append("MRGS initialization was not finished. Please, look for some exceptions in log.\n");
                integrationResult = new AbstractMap.SimpleEntry<>(
                        MRGSIntegrationCheckResult.Status.FAILED,
                        recommendations.toString()
                );
            }
        }
        else {
            recommendations.append("MRGS was not initialized at all. You should call method MRGService.service() to start MRGS.\n");
            integrationResult = new AbstractMap.SimpleEntry<>(
                    MRGSIntegrationCheckResult.Status.FAILED,
                    recommendations.toString()
            );
        }

        // From here the report is built on every path, including the two early FAILED ones.
        StringBuilder sb = new StringBuilder();
        sb.append("checkIntegration");
        sb.append("\n");
        sb.append(LINE_LOG_STRING);
        sb.append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n");
        sb.append(LINE_LOG_STRING);
        sb.append("MRGS integration check results: \n");

        final StringBuilder statusSb = new StringBuilder();
        statusSb.append("\nMRGService:");
        statusSb.append("\n\tversionName: 6.0.0-b02");
        statusSb.append("\n\tversionCode: 11366");
        statusSb.append("\nBaseSettings:");
        statusSb.append("\n\tappID: ").append(MRGSApplication.getInstance().getAppId());
        // The secret is passed through hideSecret before being written to the report.
        statusSb.append("\n\tappSecret: ").append(MRGSStringUtils.hideSecret(MRGSApplication.getInstance().getAppSecret()));
        final Optional<String> userAgent = DeviceIdentifierUtils.userAgent;
        boolean isTestDevice = false;
        try {
            isTestDevice = MRGService.getInstance().isTestDevice();
        } catch (Exception ignored) {
        }
        statusSb.append("\n\tisTestDevice: ").append(isTestDevice);
        // The deviceID line is left out when the advertising id is empty.
        if (!MRGSStringUtils.isEmpty(MRGSDevice.getInstance().getAdvertisingId())) {
            statusSb.append("\n\tdeviceID: ").append(MRGSDevice.getInstance().getAdvertisingId());
        }
        statusSb.append("\n\tbundleId: ").append(this.bundleId);
        statusSb.append("\nInitialisationProcess:");
        statusSb.append("\n\tmrgsStartedInitialization: ").append(this.startedInitialization);
        statusSb.append("\n\tmrgsInitialized: ").append(this.initialized);
        statusSb.append("\n\tinitializationMethodCalledOnlyOnce: ").append(!this.initCalledMoreThanOnce);
        statusSb.append("\n\tonStartCalled: ").append(this.onStartCalled);
        statusSb.append("\n\tonStopCalled: ").append(this.onStopCalled);
        statusSb.append("\n\tadvertisingIdentifierCollected: ").append(DeviceIdentifierUtils.hasDeviceIdentifier());
        statusSb.append("\n\tallExternalSDKStarted: ").append(this.allExternalSdksStarted);
        statusSb.append("\nNetwork:");
        // A null or empty networkError counts as no error. networkRequestCompletedSuccessfully is
        // true only with no error and networkRequestCompleted set.
        final boolean hasNetworkError = this.networkError != null && this.networkError.length() > 0;
        statusSb.append("\n\tnetworkRequestCompletedSuccessfully: ").append(!hasNetworkError && this.networkRequestCompleted);
        statusSb.append("\n\tatLeastOneNetworkRequestCompleted: ").append(this.anyNetworkRequestCompleted);
        statusSb.append("\n\tintegrationCheckNetworkRequestCompleted: ").append(this.integrationCheckCompleted);
        statusSb.append("\nUsers:");
        statusSb.append("\n\tuserAuthorizationSuccessful: ").append(this.userAuthorized);
        if (serverChecks != null) {
            statusSb.append("\nMRGSServerChecks:");
            statusSb.append("\n\tMRGSAppIdPlatformIsValid: ").append((serverChecks != null ? !serverChecks.invalidPlatform : false));
            statusSb.append("\n\tPaymentsSecretAreUpToDate: ").append((serverChecks != null ? !serverChecks.emptyPaymentsSecret : false));
            // True when the server sent no payments settings error, since that key defaults to an
            // empty string.
            statusSb.append("\n\tPaymentsSettingOnWebIsCorrect: ").append((serverChecks != null ? serverChecks.paymentsSettingsError.length() == 0 : false));
        }

        // A module's status line is added only when it is not empty.
        for (IntegrationCheckModule sdk: externalSdks.values()) {
            String status = sdk.getStatusInfo();
            if (MRGSStringUtils.isNotEmpty(status)) {
                statusSb.append("\n").append(status);
            }
        }

        sb.append(statusSb.toString());

        sb.append("\n");
        sb.append("\n");
        sb.append(LINE_LOG_STRING);
        sb.append("MRGS integration recommendations:\n");
        // integrationResult is set by every one of the three branches above, so it is not null
        // here.
        sb.append(integrationResult.getValue());
        sb.append(LINE_LOG_STRING);
        sb.append("\n");
        sb.append("MRGS settings: \n");
        sb.append("\t");
        sb.append(mrgsSettings);
        sb.append("\n");
        sb.append("\n");
        sb.append("MRGS external SDK settings: [");
        sb.append("\n\t");
        // Only modules that are also AnalyticsState instances contribute settings, joined by a
        // comma and a new tabbed line. "<empty>" appears only when no module is registered;
        // registered modules that are none of them leave the section blank. Example: two analytics
        // modules with settings "A" and "B" give "A,\n\tB".
        Collection<IntegrationCheckModule> values = externalSdks.values();
        String sdkSettings;
        if (values.isEmpty()){
            sdkSettings = "<empty>";
        }
        else {
            StringBuilder sdkAccumulator = new StringBuilder();
            for (IntegrationCheckModule sdk: values) {
                IntegrationCheckModule checkModule = (IntegrationCheckModule)sdk;
                if (checkModule instanceof AnalyticsState) {
                    if (sdkAccumulator.length() > 0) {
                        sdkAccumulator.append(",");
                        sdkAccumulator.append("\n\t");
                    }
                    sdkAccumulator.append(sdk.getSettingsInfo());
                }
            }
            sdkSettings = sdkAccumulator.toString();
        }

        sb.append(sdkSettings);

        sb.append("\n]");
        sb.append("\n");
        sb.append(LINE_LOG_STRING);
        sb.append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------\n");
        sb.append(LINE_LOG_STRING);

        // Status comes from the earlier decision, while the returned text is the whole formatted
        // report.
        MRGSIntegrationCheckResult.Status status = integrationResult.getKey();
        String checkResult = sb.toString();
        return new IntegrationCheckResultImpl(status, checkResult);
    }

    /**
     * Separator line placed around the report's sections.
     */
    static final String LINE_LOG_STRING =
            "---------------------------------------------------------------------------\n";
}
