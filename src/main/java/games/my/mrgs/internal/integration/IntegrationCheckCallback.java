/*
 * Receives the outcome of the checkIntegration network request and turns it into an integration
 * check report for the caller. Each path first unregisters this listener from the service's
 * checkIntegration listener list and updates the shared IntegrationLocator state. It then calls
 * runIntegrationCheck with the service parameters given at construction and passes the result to
 * the optional callback. On success the server's response is parsed into an IntegrationCheckConfig
 * and handed to the ModuleManager.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.ModuleManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Handles the outcome of the integration check request.
 */
public final class IntegrationCheckCallback implements MRGSTransferManager.Listener {
    public final IntegrationLocator checker;
    /**
     * Receives the parsed server settings through onSettingsReceived.
     */
    public final ModuleManager resultsStorage;
    public final MRGServiceParams params;
    public final Consumer<MRGSIntegrationCheckResult> callback;

    public IntegrationCheckCallback(IntegrationLocator checker, ModuleManager resultsStorage,
                                    MRGServiceParams params,
                                    Consumer<MRGSIntegrationCheckResult> callback) {
        this.checker = checker;
        this.resultsStorage = resultsStorage;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onUploadFailed(MRGSMap response, String action, MRGSMap params) {
        // Only the error string is recorded; the completion flags are left as they are. A
        // non-empty action makes the report's networkRequestCompletedSuccessfully false.
        this.checker.networkError = action;

        removeActionListener(this);

        // Uses this.params, the service parameters from the constructor, not the request params
        // argument of the same name.
        final IntegrationCheckResultImpl integrationCheckResult = checker.runIntegrationCheck(this.params);
        MRGSLog.d(integrationCheckResult.getCheckResult());
        if (this.callback != null) {
            this.callback.accept(integrationCheckResult);
        }
    }

    @Override
    public void onLoadData(MRGSMap mrgsMap, String actionParams) {
        // Both flags are set before parsing, so even an unparsable response counts as a completed
        // check request.
        checker.networkRequestCompleted = true;
        checker.integrationCheckCompleted = true;

        removeActionListener(this);

        // When mapWithString returns null, nothing is stored or logged, yet the report is still
        // built below.
        MRGSMap paramsMap = MRGSJson.mapWithString(actionParams);
        if (paramsMap != null) {
            Object responseObject = paramsMap.get("response");
            if (responseObject instanceof MRGSMap) {
                MRGSMap response = (MRGSMap) responseObject;
                // Example: a response holding ivalid_platform 1 yields invalidPlatform true, which
                // adds the wrong-appId recommendation to the report.
                checker.serverChecks = new IntegrationCheckConfig(response);
                resultsStorage.onSettingsReceived(checker.serverChecks);
            }
            else {
                MRGSLog.error("MRGSIntegrationCheck request failed, cause response invalid: "
                        + actionParams);
            }
        }
        final IntegrationCheckResultImpl integrationCheckResult = checker.runIntegrationCheck(params);
        MRGSLog.d(integrationCheckResult.getCheckResult());
        if (this.callback != null) {
            this.callback.accept(integrationCheckResult);
        }
    }

    private void removeActionListener(IntegrationCheckCallback callback) {
        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        synchronized (service) {
            // Done under the service's monitor. Without this removal, the listener would stay in
            // the checkIntegration list after its result was handled.
            List<?> transferListeners = (List<?>) service.actionListeners.get("checkIntegration");
            if (transferListeners != null) {
                transferListeners.remove(callback);
            }
        }
    }
}
