/*
 * Blocking job that posts an email to the backend's email-create endpoint. It hands the parsed
 * EmailToken, or an MRGSError with code 4, to the callback on the main thread. It shares the
 * lazily built HTTP client of CoppaImpl's ApiClientFactory with CheckConfirmTask, and wraps the
 * callback in a RequestHolder for the posted runnables.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.api.ApiClientFactory;
import games.my.mrgs.coppa.internal.data.EmailToken;
import games.my.mrgs.coppa.internal.ui.EmailSaveCallback;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.RestCall;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.Method;
import games.my.mrgs.utils.TaskRunner;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class SendEmailTask implements Runnable {

    public final CoppaImpl coppaFlow;
    public final String email;
    /**
     * Stored as a ResultCallback. With a null callback the request still runs, but nothing is
     * posted.
     */
    public final ResultCallback callback;

    public SendEmailTask(CoppaImpl flow, String email, EmailSaveCallback callback) {
        this.coppaFlow = flow;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CoppaImpl coppaFlow = this.coppaFlow;
        String email = this.email;
        ResultCallback callback = this.callback;
        ApiClientFactory apiClientFactory = coppaFlow.apiClient;
        RequestHolder holder =  new RequestHolder(callback);
        try {
            RestClient client = apiClientFactory.client;
            // Double-checked locking on the factory ensures concurrent tasks build the client only
            // once and then share it.
            if (client == null) {
                synchronized (apiClientFactory) {
                    client = apiClientFactory.client;
                    if (client == null) {
                        client = apiClientFactory.buildClient();
                        apiClientFactory.client = client;
                    }
                }
            }

            HttpRequest.Builder builder = new HttpRequest.Builder();
            String appId = apiClientFactory.appId.get();
            // The {app_id} placeholder is replaced with the id from the factory's appIdProvider.
            builder.url((MRGSHost.serverOr("https://api.sdk-backend.example/") + "api/{app_id}/email/create/").replace("{app_id}", appId));
            HttpRequest.Body body = HttpRequest.Body.create(MediaType.APPLICATION_FORM,
                    "email=" + URLEncoder.encode(String.valueOf(email), "UTF-8"));
            builder.method(Method.POST, body);
            HttpRequest request = builder.build();

            HttpResponse response = new RestCall(client, request).execute();
            int code = response.code();
            // Any status outside 200 to 299 is thrown and ends in the error path; for example, a
            // 404 carries its code and message into the MRGSError text.
            if (code < 200 || code >= 300) {
                throw new IllegalArgumentException("Http request failed, code: " + code + " message: " + response.message());
            }

            String body2 = response.body();
            if (MRGSStringUtils.isEmpty(body2)) {
                throw new IllegalArgumentException("Http body is empty");
            }

            JSONObject json = new JSONObject(body2);
            if (!json.has("response")) {
                throw new IllegalArgumentException("Response is null");
            }

            // The response value must be a JSON object here; anything else throws JSONException
            // and goes to the error path.
            json = json.getJSONObject("response");

            if (callback != null) {
                // The token is built inside the try block, so a failure while parsing it is
                // reported as an error too.
                EmailToken emailToken = new EmailToken(json);
                TaskRunner.postToMainThread(new CreateSuccessRunnable(holder, emailToken));
            }
        } catch (Throwable throwable) {
            // The wrapping Exception keeps the original message, so the MRGSError text is the
            // thrown message, which may be null.
            Exception exception = new Exception(throwable.getMessage(), throwable);
            final RequestHolder callbackHolder = holder;
            if (callbackHolder.callback != null) {
                MRGSError error = new MRGSError(4, exception.getMessage());
                TaskRunner.postToMainThread(new CreateErrorRunnable(callbackHolder, error));
            }
        }
    }
}
