/*
 * Queues HTTP requests in a shared in-memory buffer and sends them from one low-priority
 * background thread, reporting every outcome to a delegate. run stores the delegate, builds the
 * shared client and service API, and starts the SendLoopV2 thread along with the lock and condition
 * that thread waits on. run must come before onPause, requestAsync or sendData, because they read
 * the fields it sets. Each send pass moves the whole buffer into runningRequests and drains it one
 * request at a time, while FailureReporter puts failed persistent requests back into the buffer.
 * BufferSaver writes both collections to storage on pause, and openSendingBuffer reloads them when
 * the loop starts.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HostSwapInterceptor;
import games.my.mrgs.internal.api.HttpLoggingInterceptor;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.api.MRGServiceApiImpl;

import games.my.mrgs.internal.api.RequestStorage;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.internal.api.RetryRequestInterceptor;
import games.my.mrgs.internal.auth.AuthCenterImpl;
import games.my.mrgs.internal.auth.AuthHeaderProvider;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.internal.utils.TransferUtils;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.tracker.Tracker;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class TransferManager {

    /**
     * Receives requests that did not get HTTP 200; code is the response status, or -1 when the
     * call threw an IOException.
     */
    public interface FailureCallback {
        void handleFailure(HttpRequest request, int code, MRGSTransferManager.MRGSTransferException exception);
    }

    /**
     * Number of seconds after onPause during which tryToSendData still sends.
     */
    private static final int BACKGROUND_SENDING_TIME_S = 15;

    private static final int DEFAULT_CONNECT_TIMEOUT = 30;
    private static final int DEFAULT_READ_TIMEOUT = 30;

    private static final int SEND_INTERVAL_S = 5;

    /**
     * Requests waiting for the next send pass; every access synchronizes on this list itself, and
     * BufferSaver uses the same monitor.
     */
    static final List<HttpRequest> _sendingBuffer = new ArrayList<>();
    /**
     * Requests taken from the buffer for the current pass; each one leaves only when
     * requestRestClient or FailureReporter removes it.
     */
    static final LinkedBlockingQueue<HttpRequest> runningRequests = new LinkedBlockingQueue<>();

    static final RequestStorage storage = new RequestStorage();

    static MRGSTransferManager.Listener _delegate;

    private static RestClient client;
    private static MRGServiceApi serviceApi;
    public static MetricsCenter metricsCollector;
    public static Tracker trackerClient;
    static ReentrantLock lock;
    static Condition sendNowCondition;
    private static Thread thread;

    /**
     * Written by the lifecycle callbacks and read on the send thread, so it is volatile.
     */
    public static volatile boolean transferActive = false;
    public static long lastCheckTime;

    public static void addRequestFirst(final HttpRequest request) {
        // A null request is dropped without scheduling any background work.
        if (request != null) {
            MRGSThreadUtil.invokeInBackground(() -> addRequestFirstSync(request));
        }
    }

    public static void addRequestToBuffer(final HttpRequest request) {
        if (request != null) {
            MRGSThreadUtil.invokeInBackground(() -> addRequestToBufferSync(request));
        }
    }

    public static void addRequestFirstSync(HttpRequest request) {
        synchronized (_sendingBuffer) {
            // Index 0 puts this request ahead of everything already waiting.
            _sendingBuffer.add(0, request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
    }

    public static void addRequestToBufferSync(HttpRequest request) {
        synchronized (_sendingBuffer) {
            _sendingBuffer.add(request);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
    }

    @NonNull
    public static RestClient getClient() {
        RestClient tmpClient = client;
        // Double-checked creation: the client is built at most once, under the class lock, and
        // later calls return the same instance.
        if (tmpClient == null) {
            synchronized(TransferManager.class) {
                tmpClient = client;
                if (tmpClient == null) {
                    final MRGSApplication app = MRGSApplication.getInstance();
                    final String appId = app.getAppId();
                    final String appSecret = app.getAppSecret();
                    final MRGSHost host = ((MRGServiceImpl)MRGService.getInstance()).getHost();
                    AuthCenterImpl authCenter = new AuthCenterImpl(appId, appSecret, host);

                    RestClient.Builder builder = new RestClient.Builder();
                    // Interceptors are registered in this order: retry, host swap, auth header,
                    // then logging.
                    client = tmpClient = builder
                            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                            .addInterceptor(new RetryRequestInterceptor())
                            .addInterceptor(new HostSwapInterceptor())
                            .addInterceptor(new AuthHeaderProvider(authCenter))
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build();
                }
            }
        }
        return tmpClient;
    }

    private static void handleLoadData(String loadData, @Nullable MRGSMap params) {
        // An empty or null body is reported as a failure, so a successful response with no content
        // never reaches onLoadData.
        if(loadData != null && loadData.length() != 0 ) {
            _delegate.onLoadData(params, loadData);
        } else {
            _delegate.onUploadFailed(null, "Load Data is null", params);
        }
    }

    private static void init() {
        MRGSApplication app = MRGSApplication.getInstance();
        String appId = app.getAppId();
        MRGSHost host = ((MRGServiceImpl)MRGService.getInstance()).getHost();

        // Reuses a client that getClient has already built instead of making a second one.
        client = getClient();
        serviceApi = new MRGServiceApiImpl(appId, host);
        metricsCollector = MetricsCenter.getInstance();
        trackerClient = Tracker.getInstance();
    }

    public static void onPause() {
        transferActive = true;
        // Start of the pause, which tryToSendData compares against to allow a short background
        // sending window.
        lastCheckTime = MRGS.timeUnix();

        // Relies on run having set metricsCollector and trackerClient; before that these fields
        // are null.
        metricsCollector.flush();
        trackerClient.flush();
        saveSendingBuffer();
    }

    public static void onResume() {
        transferActive = false;
        lastCheckTime = 0L;
    }

    public static void openSendingBuffer() {
        synchronized (_sendingBuffer) {
            List<HttpRequest> requests = storage.read();
            // Stored requests go to the front, ahead of any added since start-up.
            _sendingBuffer.addAll(0, requests);
        }
    }

    public static void requestAsync(@NonNull final HttpRequest httpRequest, @NonNull final Callback callback) {
        Preconditions.checkNotNull(httpRequest, "HttpRequest cannot be null.");
        Preconditions.checkNotNull(callback, "Callback cannot be null.");

        // The caller's callback always runs first; the delegate is told afterwards.
        final Callback wrapper = new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailure(call, e);

                MRGSMap params = TransferUtils.toMRGSMap(httpRequest);
                _delegate.onUploadFailed(params, e.getMessage(), (MRGSMap)params.get("params"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull HttpResponse response) throws IOException {
                callback.onResponse(call, response);

                // Any successful status counts here, unlike requestRestClient, which accepts only
                // 200.
                if (response.isSuccessful()) {
                    MRGSMap params = TransferUtils.toMRGSMap(httpRequest);
                    handleLoadData(response.body(), (MRGSMap)params.get("params"));
                } else {
                    MRGSMap params = TransferUtils.toMRGSMap(httpRequest);
                    _delegate.onUploadFailed(params, response.message(), (MRGSMap)params.get("params"));
                }
            }
        };
        // Reads the client field directly, so run or getClient must have been called first;
        // otherwise client is null.
        client.newCall(httpRequest).enqueue(wrapper);
    }

    private static void requestRestClient(HttpRequest request, FailureCallback callback) {
        HttpResponse response;
        try {
            // Blocks the send thread until the call completes or times out.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            String message = "IOException url = " + request.url() + " message = " + e.getMessage();
            MRGSTransferManager.MRGSTransferException exception = new MRGSTransferManager.MRGSTransferException(message);
            callback.handleFailure(request, -1, exception);
            return;
        }
        int responseCode = response.code();
        String responseBody = response.body();
        // Only 200 counts as success; for example, a 204 goes to the failure callback with code
        // 204.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // Removal here on success, together with FailureReporter's removal on failure, is what
            // lets the loop in sendData end.
            runningRequests.remove(request);
            handleLoadData(responseBody, (MRGSMap) TransferUtils.toMRGSMap(request).get("params"));
        } else {
            MRGSLog.vp("request url = " + request.url());
            MRGSLog.vp("responseCode = " + responseCode);
            MRGSLog.vp("response = " + responseBody);
            String message = "ResponseCode = " + responseCode + " url = " + request.url() + " response = " + response.message();
            MRGSTransferManager.MRGSTransferException error = new MRGSTransferManager.MRGSTransferException(message);
            callback.handleFailure(request, responseCode, error);
        }
    }

    /**
     * Synchronized so two callers cannot both start a thread; the delegate and init are refreshed
     * on every call, but the thread, lock and condition are created only the first time.
     */
    public static synchronized void run(MRGSTransferManager.Listener delegate) {
        _delegate = delegate;
        init();

        if (thread == null) {
            Runnable runnable = new SendLoopV2();
            thread = new Thread(runnable, "MRGSTransferManagerThreadV2");
            // The lock and condition are set before the thread starts, so SendLoopV2 never sees them
            // null.
            lock = new ReentrantLock();
            sendNowCondition = lock.newCondition();
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();

            if (MRGService.getInstance().isCrashReportEnabled()) {
                MRGSCrashReports.subscribe(thread);
            }
        }
    }

    private static void saveSendingBuffer() {
        final MRGService service = MRGService.getInstance();
        // Nothing is written before the service is initialized.
        if (service.isInitialized()) {
            ThreadUtils.invokeInBackground(new BufferSaver());
        }
    }

    static void sendData() {
        MRGSApplication app = MRGSApplication.getInstance();
        ((MRGSApplicationImpl)app).dateChange();

        boolean isSendingBufferEmpty;
        // Checks for emptiness first, so an empty pass skips the reachability query.
        synchronized(_sendingBuffer) {
            isSendingBufferEmpty = _sendingBuffer.isEmpty();
        }

        if (!isSendingBufferEmpty) {
            MRGSDevice mrgsDevice = MRGSDevice.getInstance();
            // Only a positive reachability value lets the pass send; otherwise requests stay in
            // the buffer for a later pass.
            if (0 < mrgsDevice.getReachability()) {
                FailureCallback callback = new FailureReporter();

                synchronized(_sendingBuffer) {
                    // Null entries are removed before sending, so requestRestClient never gets
                    // null; the move and clear happen under the buffer lock, so a concurrent
                    // BufferSaver never sees a request in both collections.
                    _sendingBuffer.removeAll(Collections.singleton(null));
                    runningRequests.addAll(_sendingBuffer);
                    _sendingBuffer.clear();
                }

                // Each request leaves runningRequests on success or failure
                while (true) {
                    // peek rather than poll keeps the request visible to BufferSaver while it is
                    // in flight; failed requests are requeued into _sendingBuffer, so they wait
                    // for the next pass instead of looping here.
                    HttpRequest request = runningRequests.peek();
                    if (request != null) {
                        requestRestClient(request, callback);
                        continue;
                    }
                    break;
                }

            } else {
                MRGSLog.function();
                MRGSLog.vp("can`t send, no internet connection");
            }
        }

        // While paused, each pass saves what is left after sending, including requeued failures.
        if(transferActive) {
            saveSendingBuffer();
        }
    }

    public static void sendNow(@NonNull final HttpRequest httpRequest) {
        synchronized(_sendingBuffer) {
            // Added to the front, then the send thread is woken so the request need not wait out
            // the rest of the 5-second wait.
            _sendingBuffer.add(0, httpRequest);
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
        final Runnable sendWaker = new SendWaker();
        ThreadUtils.invokeInBackground(sendWaker);
    }

    @Nullable
    public static MRGServiceApi serviceApi() {
        return serviceApi;
    }

    static void tryToSendData() {
        // Example: after a pause at time 100, a pass at 110 sends (10 < 15) but a pass at 116 does
        // not; when not paused, a pass always sends.
        if(!transferActive || (transferActive && (MRGS.timeUnix() - lastCheckTime) < BACKGROUND_SENDING_TIME_S)) {
            sendData();
        }
    }
}
