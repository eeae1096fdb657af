/*
 * Blocking job that asks the backend's email-check endpoint about a list of tokens. It hands the
 * parsed ConsentResponse, or an MRGSError with code 4, to the callback on the main thread. It
 * reuses the lazily built client of CoppaImpl's ApiClientFactory, the same one SendEmailTask uses,
 * and applies the same status, body and response-key checks.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.api.ApiClientFactory;
import games.my.mrgs.coppa.internal.data.ConsentResponse;
import games.my.mrgs.coppa.internal.ui.ConsentCheckCallback;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestCall;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.Method;
import games.my.mrgs.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CheckConfirmTask implements Runnable {

    public final CoppaImpl coppaFlow;
    /**
     * Tokens are sent in the order given. An empty list sends an empty array, and a null list
     * throws in the loop and ends in the error path.
     */
    public final List<String> tokens;
    public final ResultCallback callback;

    public CheckConfirmTask(CoppaImpl coppaFlow, ArrayList<String> tokens, ConsentCheckCallback callback) {
        this.coppaFlow = coppaFlow;
        this.tokens = tokens;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CoppaImpl coppaFlow = this.coppaFlow;
        List<String> tokens = this.tokens;
        ResultCallback callback = this.callback;
        ApiClientFactory apiClientFactory = coppaFlow.apiClient;
        RequestHolder holder = new RequestHolder(callback);
        try {
            final JSONObject json = new JSONObject();
            final JSONArray array = new JSONArray();
            // For example, tokens a and b give the body {"token":["a","b"]}, which is sent as JSON
            // rather than form data.
            for (String token : tokens) array.put(token);
            json.putOpt("token", array);

            // The client is built under the factory's lock on first need, so concurrent tasks
            // share one client.
            RestClient client = apiClientFactory.client;
            if (client == null) {
                synchronized (apiClientFactory) {
                    client = apiClientFactory.client;
                    if (client == null) {
                        client = apiClientFactory.buildClient();
                        apiClientFactory.client = client;
                    }
                }
            }
            {
                HttpRequest.Builder builder = new HttpRequest.Builder();
                String appId = apiClientFactory.appId.get();
                // The {app_id} placeholder is filled from the factory's appIdProvider.
                builder.url((MRGSHost.serverOr("https://api.sdk-backend.example/") + "api/{app_id}/email/check/").replace("{app_id}", appId));
                HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString());
                builder.method(Method.POST, body);
                HttpRequest request = builder.build();

                HttpResponse response = new RestCall(client, request).execute();
                int code = response.code();
                // A non-2xx status, a body failing the z0.o check, or a missing response key each
                // throws and ends in the error path.
                if (code < 200 || code >= 300) {
                    throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + response.message());
                }

                String body2 = response.body();
                if (MRGSStringUtils.isEmpty(body2)) {
                    throw new IllegalArgumentException("Http body is empty");
                }

                JSONObject json2 = new JSONObject(body2);
                if (!json2.has("response")) {
                    throw new IllegalArgumentException("Response is null");
                }

                // Unlike the create call, the response value must be a JSON array here; an object
                // throws JSONException.
                JSONArray array2 = json2.getJSONArray("response");
                // With a null callback the request still runs, but no result is posted.
                if (callback != null) {
                    ConsentResponse consentResponse = new ConsentResponse(array2);
                    TaskRunner.postToMainThread(new CheckSuccessRunnable(holder, consentResponse));
                }

            }

        } catch (Throwable throwable) {
            Exception exception = new Exception(throwable.getMessage(), throwable);
            final RequestHolder callbackHolder = holder;
            if (callbackHolder.callback != null) {
                // The MRGSError text is the original throwable's message, kept by the wrapping
                // Exception. ErrorDispatcher receives the holder and the error to run on the main
                // thread.
                MRGSError error = new MRGSError(4, exception.getMessage());
                TaskRunner.postToMainThread(new ErrorDispatcher(callbackHolder, error));
            }
        }
    }
}
