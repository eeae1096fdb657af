/*
 * Performs one HTTP send for a queued request when result is called. It moves identifiers out of
 * the GET part and adds session, app, consent and device identifiers. It then signs GET and POST
 * with getHash and posts to the API host, using the SSL host when SENDING_PARAMS.SECURE is true. A
 * status-200 response removes the entry from runningRequests and passes the body on; an
 * IOException or any other status goes to FailureHandler, which may re-queue the entry.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.NoSslTrustingFactory;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.FirebaseUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.IOException;

public final class RequestSender extends MRGSTransferManager.RequestTask {

    RequestSender(MRGSMap params, MRGSMap request, MRGSTransferManager.RequestCallback callback) {
        super(params, request, callback);
    }

    @Override
    public final void result(String openUDID) {
        final MRGSMap request = this.request;
        final MRGSTransferManager.RequestCallback callback = this.callback;

        final MRGSMap params = this.params;
        final MRGSMap getParams = (MRGSMap) params.get("GET");

        // idfa, idfv and openUDID are removed from GET; POST receives them below.
        if (getParams.containsKey("idfa")) {
            getParams.remove("idfa");
        }

        if (getParams.containsKey("idfv")) {
            getParams.remove("idfv");
        }

        if (getParams.containsKey("openUDID")) {
            getParams.remove("openUDID");
        }

        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        MRGSApplicationImpl application = (MRGSApplicationImpl) MRGSApplication.getInstance();

        getParams.put("sessionId", application.getSessionId());
        getParams.put("appId", application.getAppId());

        // The GDPR hash is added only when one is stored.
        Optional<String> gdpr = GdprStore.getGdprHashOptional();
        if (gdpr.isPresent()) {
            getParams.put("gdprHash", gdpr.get());
        }

        // get sending params
        final MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
        // SECURE must be a Boolean when present; when it is absent or false, the plain API host is
        // used.
        Object SEC = sendingParams != null ? sendingParams.get("SECURE") : null;
        boolean toSecureDomain = SEC != null && (Boolean) SEC;

        //getUniqueID
        final String requestUniqId = MRGS.generateUniqueId();//request id

        //POST
        MRGSMap postParams = (MRGSMap) params.get("POST");
        if (postParams != null) {
            // The collected advertising ids go in first, so the idfa and idfv fallbacks below fill
            // only keys still missing.
            postParams.putAll(DeviceUtils.collectAdvertisingIds());
            // openUDID is null when GET already had one; POST then keeps the value that
            // prepareRequest put there.
            if (openUDID != null) {
                postParams.put("openUDID", openUDID);
            }
            if (DeviceUtils.hasAndroidId()) {
                postParams.put("udid", DeviceUtils.getAndroidId());
            }
            if (!postParams.containsKey("idfa") && DeviceUtils.hasAdvertisingId()) {
                postParams.put("idfa", DeviceUtils.getAdvertisingId());
            }
            if (!postParams.containsKey("idfv") && DeviceUtils.hasVendorId()) {
                postParams.put("idfv", DeviceUtils.getVendorId());
            }
            if (FirebaseUtils.isLibExist()) {
                final String firebaseId = FirebaseUtils.getAppInstanceId();
                if (MRGSStringUtils.isNotEmpty(firebaseId)) {
                    postParams.put("firebaseInstanceId", firebaseId);
                }
            }

            if (DeviceUtils.isTestDevice()) {
                postParams.put("testDevice", 1);
            }
            postParams.put("bootTime", DeviceUtils.getBootTime());

            final String appsFlyerId = service.getAppsFlyerId();
            if (MRGSStringUtils.isNotEmpty(appsFlyerId)) {
                postParams.put("appsflyerId", appsFlyerId);
            }
        }

        // Both strings feed the hash, so every field must be in place before this point; anything
        // added later would not be signed.
        String GETString = MRGS.formatForHTTP(getParams, null);
        String POSTString = MRGS.formatForHTTP(postParams, null);

        //get METHOD
        String METHOD = getParams.get("action").toString();

        MRGSHost host = service.getHost();
        String hamraAddress = toSecureDomain ? host.getSSLAPI() : host.getAPI();

        String strUrl = String
                .format("%s?%s&hash=%s", hamraAddress, GETString,
                        MRGSTransferManager.getHash(METHOD, GETString, POSTString)
                );

        MRGSRestClient client = new MRGSRestClient(strUrl,
                NoSslTrustingFactory.provide(), HostProvider.getInstance());
        client.AddHeader("User-Agent", "MRGSHTTPRequest");
        client.AddHeader("ref", requestUniqId);
        client.AddHeader("action", METHOD);
        // The encoded POST string travels as a parameter named POST.
        client.AddParam("POST", POSTString);

        try {
            client.Execute(MRGSRestClient.RequestMethod.POST);
        } catch (IOException e) {
            final MRGSTransferManager.MRGSTransferException error = new MRGSTransferManager
                    .MRGSTransferException("IOException url = " + strUrl + " message = " + e.getMessage());
            ((FailureHandler) callback).onRequestFailed(request, error);
            return;
        }

        String response = client.getResponse();
        int responseCode = client.getResponseCode();

        // Any status other than 200 counts as a failure, other 2xx codes included, and its body is
        // logged and put into the message.
        if (responseCode != 200) {
            MRGSLog.d("request url = " + strUrl);
            MRGSLog.d("responseCode = " + responseCode);
            MRGSLog.d("response = " + response);

            MRGSTransferManager.MRGSTransferException e
                    = new MRGSTransferManager.MRGSTransferException("ResponseCode = " + responseCode + " url = " + strUrl + " response = " + response);
            ((FailureHandler) callback).onRequestFailed(request, e);
            return;
        } else {
            // The entry leaves runningRequests only here; handleLoadData still reports an empty
            // body as a failure, but the entry is not re-queued.
            MRGSTransferManager.runningRequests.remove(request);
            MRGSTransferManager.handleLoadData(response, (MRGSMap) request.get("params"));
        }
    }
}
