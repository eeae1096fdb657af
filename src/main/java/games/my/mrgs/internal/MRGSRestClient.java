/*
 * One HTTP request over HttpURLConnection, for the legacy transport and the small GET requests
 * (geo-ip). Headers and form parameters are collected, then execute sends them: GET appends the
 * parameters to the query, POST sends them as an application/x-www-form-urlencoded body. After
 * execute the status, reason phrase and body text are in the public fields; a failure to talk to
 * the server throws IOException and is reported to the HostProvider, if one was given, so it can
 * swap hosts.
 *
 * The callers use two spellings of the same API: AddHeader/AddParam/Execute/getResponse/
 * getResponseCode, and addHeader/execute/response/responseCode (statusCode is the same value).
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSRestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    private static final int DEFAULT_TIMEOUT = 30_000;

    @NonNull
    private final String url;
    @Nullable
    private final SSLSocketFactory sslSocketFactory;
    @Nullable
    private final HostProvider hostProvider;
    private final List<MRGSPair<String, String>> headers = new ArrayList<>();
    private final List<MRGSPair<String, String>> formParams = new ArrayList<>();

    /**
     * Timeouts in milliseconds.
     */
    public int connectTimeout = DEFAULT_TIMEOUT;
    public int readTimeout = DEFAULT_TIMEOUT;

    /**
     * The result of the last execute: the body text (null when the server sent none), the status
     * code (under both names) and the reason phrase.
     */
    @Nullable
    public String response;
    public int responseCode;
    public int statusCode;
    @Nullable
    public String reasonPhrase;

    public MRGSRestClient(@NonNull String url) {
        this(url, null, null);
    }

    /**
     * @param sslSocketFactory used for https connections when not null
     * @param hostProvider     told about connection failures when not null
     */
    public MRGSRestClient(@NonNull String url,
                          @Nullable SSLSocketFactory sslSocketFactory,
                          @Nullable HostProvider hostProvider) {
        this.url = url;
        this.sslSocketFactory = sslSocketFactory;
        this.hostProvider = hostProvider;
    }

    private boolean timedOut;

    public void setConnectionTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        readTimeout = millis;
    }

    /** Whether the last execute ended because the server did not answer in time. */
    public boolean isTimeout() {
        return timedOut;
    }

    public void addHeader(@NonNull String name, @NonNull String value) {
        headers.add(new MRGSPair<>(name, value));
    }

    public void AddHeader(@NonNull String name, @NonNull String value) {
        addHeader(name, value);
    }

    public void AddParam(@NonNull String name, @NonNull String value) {
        formParams.add(new MRGSPair<>(name, value));
    }

    public void Execute(@NonNull RequestMethod method) throws IOException {
        execute(method);
    }

    @Nullable
    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void execute(@NonNull RequestMethod method) throws IOException {
        timedOut = false;
        final String form = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && !form.isEmpty()) {
            target = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            connection.setRequestMethod(method.name());
            for (MRGSPair<String, String> header : headers) {
                connection.addRequestProperty(header.first, header.second);
            }
            if (method == RequestMethod.POST) {
                final byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", MediaType.APPLICATION_FORM.toString());
                connection.setFixedLengthStreamingMode(body.length);
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body);
                }
            }
            final int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            responseCode = code;
            statusCode = code;
            reasonPhrase = connection.getResponseMessage();
            final InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = in != null ? readString(in) : null;
        } catch (IOException e) {
            timedOut = e instanceof java.net.SocketTimeoutException;
            if (hostProvider != null) {
                hostProvider.onHandle(target, e);
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    private String encodeParams() throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (MRGSPair<String, String> param : formParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.first, "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.second != null ? param.second : "", "UTF-8"));
        }
        return sb.toString();
    }

    @NonNull
    private static String readString(@NonNull InputStream in) throws IOException {
        try (InputStream is = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
