/*
 * Sends one queued request as a signed POST to the server's api.php endpoint and reports the
 * outcome. It moves device identifiers out of the query string into the body, where a non-null
 * uuid becomes openUDID. The SECURE sending option chooses the host. A hash of the query string,
 * the body string and the app secret is appended to the URL. A 200 response removes the request
 * from the pending list and passes the body to the transfer listener. An I/O error or any other
 * status goes to the callback's onFailure instead.
 */
package games.my.mrgs.internal;

import games.my.mrgs.AppCredentials;
import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.Pair;

import java.io.IOException;

public final class RestRequestTask extends MRGSTransferManager.SendRequestCallback {

  public RestRequestTask(
      MRGSMap header, MRGSMap request, MRGSTransferManager.TransferCallback listener) {
    super(header, request, listener);
  }

  @Override
  public final void result(String uuid) {
    // The request must hold a GET map with an "action" entry, because both are dereferenced below;
    // without them this throws NullPointerException.
    MRGSMap getParams = (MRGSMap) params.get("GET");
    // Identifiers are taken out of the query string so that they travel only in the POST body.
    if (getParams.containsKey("idfa")) {
      getParams.remove("idfa");
    }
    if (getParams.containsKey("idfv")) {
      getParams.remove("idfv");
    }
    if (getParams.containsKey("openUDID")) {
      getParams.remove("openUDID");
    }

    // isSecure stays false when SENDING_PARAMS or its SECURE key is missing; a SECURE value that
    // is not a Boolean throws ClassCastException.
    boolean isSecure = false;
    MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
    if (sendingParams != null) {
      Object secureObj = sendingParams.get("SECURE");
      if (secureObj != null) {
        isSecure = ((Boolean) secureObj).booleanValue();
      }
    }

    // A fresh random value for each send, passed as the "ref" header.
    String ref = EncryptionUtils.generateRandomHash();
    MRGSMap postParams = (MRGSMap) params.get("POST");
    if (postParams != null) {
      // uuid replaces any openUDID already in the body, while idfa and idfv are added only when
      // absent, so values the caller set are kept.
      if (uuid != null) {
        postParams.put("openUDID", uuid);
      }
      if (!postParams.containsKey("idfa") && DeviceIdentifierUtils.hasDeviceIdentifier()) {
        postParams.put("idfa", DeviceIdentifierUtils.getDeviceIdentifier());
      }
      if (!postParams.containsKey("idfv") && DeviceIdentifierUtils.hasAltIdentifier()) {
        postParams.put("idfv", DeviceIdentifierUtils.getAltIdentifier());
      }
    }

    String getString = EncryptionUtils.toQueryString(getParams, null);
    String postString = EncryptionUtils.toQueryString(postParams, null);
    String action = getParams.get("action").toString();
    ServerUrlProvider serverUrlProvider =
        ((MRGServiceImpl) MRGService.getInstance()).serverUrlProvider;
    StringBuilder urlBuilder = new StringBuilder();
    String apiUrl;
    // Secure requests use the host from MRGSHost.serverOr with its fallback; all others use the
    // provider's base URL. Both append "pub/api.php".
    if (isSecure) {
      apiUrl = MRGSHost.serverOr("https://api.example/") + "pub/api.php";
    } else {
      apiUrl = serverUrlProvider.getBaseUrl() + "pub/api.php";
    }
    urlBuilder.append(apiUrl).append("?").append(getString).append("&hash=");
    // Query and body strings are logged for every action except LogToServer.
    if (!action.equals("LogToServer")) {
      MRGSLog.d("GETString = " + getString);
      MRGSLog.d("--------------------------");
      MRGSLog.d("POSTString = " + postString);
    }
    // The signature covers "GET&POST&secret". For example, getString "action=X" and postString
    // "a=1" hash "action=X&a=1&" followed by the secret. The hash goes after "&hash=", and the
    // secret itself never appears in the URL.
    String url =
        urlBuilder
            .append(
                EncryptionUtils.calculateHash(
                    String.format(
                        "%s&%s&%s",
                        getString,
                        postString,
                        AppCredentials.getInstance().getSecret())))
            .toString();

    MRGSRestClient req = new MRGSRestClient(url);
    req.addHeader("User-Agent", "MRGSHTTPRequest");
    req.addHeader("ref", ref);
    req.addHeader("action", action);
    // The encoded body string is handed to the client as a single "POST" parameter.
    req.params.add(new Pair<>("POST", postString));
    // On IOException, failure is reported with the URL and the method returns without touching
    // pendingRequests.
    try {
      req.execute(MRGSRestClient.RequestMethod.POST);
    } catch (IOException ex) {
      ((MRGSTransferManager.TransferCallback) callback).onFailure(
          request,
          new MRGSTransferManager.MRGSTransferException(
              "IOException url = " + url + " message = " + ex.getMessage()));
      return;
    }

    String response = req.response;
    int responseCode = req.responseCode;
    // Only 200 counts as success. Even then, a null or empty body is reported through onLoadFailed
    // rather than onDataLoaded.
    if (responseCode == 200) {
      MRGSTransferManager.pendingRequests.remove(request);
      MRGSMap requestParams = (MRGSMap) request.get("params");
      if (response != null && response.length() != 0) {
        MRGSTransferManager.transferListener.onDataLoaded(requestParams, response);
      } else {
        MRGSTransferManager.transferListener.onLoadFailed(null, "Load Data is null", requestParams);
      }
    } else {
      // Any non-200 code is logged and reported with the code, the URL and the response text.
      MRGSLog.d("request url = " + url);
      MRGSLog.d("responseCode = " + responseCode);
      MRGSLog.d("response = " + response);

      ((MRGSTransferManager.TransferCallback) callback).onFailure(
          request,
          new MRGSTransferManager.MRGSTransferException(
              "ResponseCode = " + responseCode + " url = " + url + " response = " + response));
    }
  }
}
