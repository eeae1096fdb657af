/*
 * Queues analytics requests and sends them from one background thread. Callers hand a map with GET
 * and POST parts to prepareRequest, either directly or through addToSendingBuffer, which holds
 * metric requests back until enough can be merged into one. prepareRequest adds device and app
 * fields, wraps the map as the params of a status entry and places it in _sendingBuffer. The
 * SendLoop thread started by run wakes every few seconds or on a SEND_NOW signal, moves the whole
 * buffer into runningRequests and hands each entry to RequestSender; its success path or
 * FailureHandler takes the entry back out. Pending and running entries are written to an encoded
 * file on pause and restored when the loop starts.
 */
package games.my.mrgs.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSCrashReports;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MRGSTransferManager {

    private static final String J_PREVIOUS_REQUEST_IDENTIFIER = "previousRequestIdentifier";
    private static final String J_PREVIOUS_REQUEST_FAIL_REASON = "previousRequestFailReason";
    private static final String J_REQUEST_UNIQUE_ID = "requestUniqueId";

    private static final int FIRST_SEND_TIME_S = 5;
    /**
     * Window after onPause during which tryToSendData still sends.
     */
    private static final int BACKGROUND_SENDING_TIME_S = 15;
    private static final int SEND_INTERVAL_S = 5;
    /**
     * Idle time after which sendData queues an online request when there is nothing else to send.
     */
    private static final int ONLINE_PERIOD_S = 180;

    /**
     * Number of stored metrics that triggers an immediate merge into one request.
     */
    private static final int METRICS_SIZE = 5;
    /**
     * Interval after which SendLoop merges whatever metrics have collected, even if there are
     * fewer than METRICS_SIZE.
     */
    private static final int METRICS_MERGE_SECONDS = 300;
    /**
     * Starts at zero, so the first tryToMergeMetrics call always merges.
     */
    private static int _metricsLastMergeTime;

    // set while the app is in the background, and the time it went there
    public static volatile boolean strictMode;
    /**
     * Time of the last onPause, read by tryToSendData; this is separate from _lastSendTime, which
     * records the last send pass that found work.
     */
    public static long lastSendTime;

    private static final int HANDLER_TYPE_WILL_SEND_DATA = 1000;

    private static Handler _handler = null;

    /**
     * Volatile because the main-thread handler sets it and the send thread reads it.
     */
    private static volatile boolean _isReferChecked;
    private static long _lastSendTime = 0;

    private static Thread thread;
    /**
     * The lock and its condition are created in run just before the send thread starts; they stay
     * null until then, which is why wakeSender and sendNow check them.
     */
    static ReentrantLock lock;
    static Condition sendNowCondition;
    /**
     * Called without a null check by handleLoadData and FailureHandler, so run or setListener must
     * set it before any request completes.
     */
    static Listener _delegate;
    // guards the hand-over of the debug log when the app closes
    public static final Object helper = new Object();

    /**
     * Entries waiting to be sent, in send order; every access in these files synchronizes on this
     * list.
     */
    static final List<MRGSMap> _sendingBuffer = new ArrayList<>();
    /**
     * Entries handed to the sender and not yet settled; RequestSender and FailureHandler remove
     * entries from it while sendData iterates.
     */
    static final LinkedBlockingQueue<MRGSMap> runningRequests
            = new LinkedBlockingQueue<>();

    /**
     * Metric requests waiting for a merge; collectMetrics swaps in a new list, so this field is
     * reassigned rather than final.
     */
    private static List<MRGSMap> _metrics = new ArrayList<>();
    private static final Object _metricsLock = new Object();

    /**
     * Signs a request as the MD5 of the GET string, the POST string and the app secret joined by
     * '&'. Nothing is logged for LogToServer, and in the other logs the secret is masked.
     */
    static String getHash(String METHOD, String GETString, String POSTString) {
        if (!METHOD.equals("LogToServer")) {
            MRGSLog.d("GETString = " + GETString);
            MRGSLog.d("--------------------------");
            MRGSLog.d("POSTString = " + POSTString);
            // the app secret is part of the hashed string and is not logged
            MRGSLog.d("getHashString = " + String.format("%s&%s&%s", GETString, POSTString, "***"));
        }

        return MRGS.md5(String.format("%s&%s&%s", GETString, POSTString,
                MRGSApplication.getInstance().getAppSecret()));
    }

    /**
     * Carries no methods; callers cast it to FailureHandler to call onRequestFailed.
     */
    public interface RequestCallback {
    }
    /**
     * onLoadData gets the params map and the raw body of a status-200 response. onUploadFailed
     * gets the entry (null when the body was empty), the message and the params map.
     */
    public interface Listener {
        void onLoadData(MRGSMap sentData, String response);

        void onUploadFailed(MRGSMap request, String error, MRGSMap sentData);
    }

    public static void setListener(Listener listener) {
        _delegate = listener;
    }

    public static class MRGSTransferException extends Exception {
        public MRGSTransferException(String message) {
            super(message);
        }
    }

    /**
     * Enters background mode and turns every collected metric into a request regardless of count.
     * It then saves the buffer on a background thread.
     */
    public static void onPause() {
        strictMode = true;
        lastSendTime = MRGS.timeUnix();
        final MRGSMap metricsObject = collectMetrics();
        if (metricsObject != null && metricsObject.size() > 0) {
            prepareRequest(metricsObject);
        }
        saveSendingBuffer();
    }

    /**
     * Clearing strictMode lets tryToSendData send again without the background time limit.
     */
    public static void onResume() {
        strictMode = false;
        lastSendTime = 0;
    }

    static void tryToSendData() {
        // Sends in the foreground, or in the background only within BACKGROUND_SENDING_TIME_S of
        // onPause. For example, if the app was paused at 100, a pass at 110 sends (10 < 15) and a
        // pass at 116 does not.
        if (!strictMode || strictMode && ((MRGS.timeUnix() - lastSendTime) < BACKGROUND_SENDING_TIME_S)) {
            checkReferer();
            sendData();
        }
    }

    static void tryToMergeMetrics() {
        // Merges at most once per METRICS_MERGE_SECONDS. For example, with the last merge at 1000,
        // a call at 1299 does nothing and a call at 1300 merges.
        if (MRGS.timeUnix() - _metricsLastMergeTime >= METRICS_MERGE_SECONDS) {
            _metricsLastMergeTime = MRGS.timeUnix();
            MRGSMap metricsObject = collectMetrics();
            if (metricsObject != null && metricsObject.size() > 0) {
                prepareRequest(metricsObject);
            }
        }
    }

    /**
     * Cuts SendLoop's five-second wait short so it sends at once, and does nothing before run has
     * created the lock. Taking the lock blocks while the loop is in a send pass.
     */
    public static void wakeSender() {
        if (lock != null && sendNowCondition != null) {
            lock.lock();
            sendNowCondition.signal();
            lock.unlock();
        }
    }

    /**
     * Posts to the main-looper handler so trackReferralParams runs on the main thread. It is
     * retried on every send pass until it reports success, and it needs run to have created
     * _handler.
     */
    private static void checkReferer() {
        if (!_isReferChecked) {
            Message msg = new Message();
            msg.arg1 = HANDLER_TYPE_WILL_SEND_DATA;
            _handler.sendMessage(msg);
        }
    }

    public static void clearSendingBuffer() {
        synchronized (_sendingBuffer) {
            _sendingBuffer.clear();
        }
    }

    /**
     * Performs the same referral check as the handler built in initHandler: it consumes messages
     * tagged HANDLER_TYPE_WILL_SEND_DATA and returns false for any other message.
     */
    public static boolean onHandlerMessage(Message msg) {
        if (msg.arg1 == HANDLER_TYPE_WILL_SEND_DATA) {
            boolean isReferChecked = ((MRGServiceImpl) MRGService.getInstance()).trackReferralParams();
            if (isReferChecked) {
                _isReferChecked = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the listener on every call but starts the send thread only once; being
     * synchronized, two concurrent first calls cannot start two threads. The referral flag starts
     * from the stored value and is cleared on a test device, so referral tracking runs again
     * there.
     */
    public static synchronized void run(@NonNull MRGSTransferManager.Listener delegate) {
        _delegate = delegate;
        _isReferChecked = MRGS.getUserDefaults("MRGSIsRefferChecked", false);
        if (MRGService.getInstance().isTestDevice()) _isReferChecked = false;

        if (thread == null) {
            initHandler();

            Runnable sendLoop = new SendLoop();

            thread = new Thread(sendLoop, "MRGSTransferManagerThread");
            // Created before start, so the loop never sees a null lock or condition.
            lock = new ReentrantLock();
            sendNowCondition = lock.newCondition();
            // Minimum priority makes the sender yield to the app's other threads.
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            if (MRGService.getInstance().isCrashReportEnabled()) {
                MRGSCrashReports.subscribe(thread);
            }
        }
    }

    /**
     * True once at least METRICS_SIZE metrics are waiting.
     */
    private static boolean enoughMetricsToSend() {
        return _metrics != null && _metrics.size() >= METRICS_SIZE;
    }

    public static void putUserId(MRGSMap post, String currentUserId) {
        post.put("userId", currentUserId);
    }

    /**
     * Queues a request from a background thread. Metric requests are only stored until five have
     * collected, and then all stored metrics go out as one merged request; any other map goes
     * straight to prepareRequest.
     */
    public static void addToSendingBuffer(MRGSMap data) {
        MRGSThreadUtil.invokeInBackground(() -> {
            if (isMetric(data)) {
                saveMetric(data);
                if (enoughMetricsToSend()) {
                    prepareRequest(collectMetrics());
                }
                return;
            }
            prepareRequest(data);
        });
    }

    public static void addToSendingBuffer(MRGSRequest request) {
        addToSendingBuffer(request.build());
    }

    public static void appendToBuffer(MRGSMap data) {
        addToSendingBuffer(data);
    }

    /**
     * Uses the same routing as addToSendingBuffer but runs on the calling thread.
     */
    public static void enqueueRequest(MRGSMap data) {
        if (isMetric(data)) {
            saveMetric(data);
            if (enoughMetricsToSend()) {
                prepareRequest(collectMetrics());
            }
            return;
        }
        prepareRequest(data);
    }

    @NonNull
    static String generateUniqueRequestIdentifier() {
        return MRGS.generateUniqueId() + System.currentTimeMillis();
    }

    private static void initHandler() {
        // Bound to the main looper, so referral tracking never runs on the send thread.
        _handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.arg1 == HANDLER_TYPE_WILL_SEND_DATA) {
                boolean isReferChecked = ((MRGServiceImpl)MRGService.getInstance()).trackReferralParams();
                if (isReferChecked) {
                    _isReferChecked = true;
                }
                return true;
            }

            return false;
        });
    }

    /**
     * Adds the request, completed with device and app data, to the sending buffer
     *
     * @param request The structure with key GET, POST
     */
    public static void prepareRequest(MRGSMap request) {
        // All of the work happens in the getOpenUDID callback, so the entry reaches the buffer
        // only when the device id is delivered.
        MRGSDevice.getInstance().getOpenUDID((openUDID) -> {
            MRGSMap readyObj = new MRGSMap();
            // Entries start at status 1; requestRestClient logs any status above 1 and sets 3 on
            // malformed entries.
            readyObj.put("status", 1);
            MRGSMap get = (MRGSMap) request.get("GET");
            // POST is created when absent, but GET must be present because fields are put into it
            // without a check.
            MRGSMap post = (MRGSMap) request.get("POST", new MRGSMap());
            // SEND_NOW puts the entry at the head of the buffer and wakes the sender right after.
            Object sendNowValue = request.getFromPath(new Object[]{"SENDING_PARAMS", "SEND_NOW"});
            boolean isRequestNow = sendNowValue != null && (Boolean) sendNowValue;

            post.put("openUDID", openUDID);
            get.put("deviceName", MRGSDevice.getInstance().getName());
            post.put("localizedModel", MRGSDevice.getInstance().getModel());
            get.put("platform", MRGSDevice.getInstance().getPlatform());
            get.put("currentTime", MRGS.timeUnix());
            get.put("libVersion", "6.23.0:11417");
            get.put("protocol", "5.0");
            get.put("appVersion", MRGSApplication.getInstance().getApplicationVersion());
            get.put("appBuild", MRGSApplication.getInstance().getApplicationBuild());
            get.put("systemVersion", MRGSDevice.getInstance().getSystemVersion());
            get.put("country", MRGSDevice.getInstance().getCountry());
            get.put("language", MRGSDevice.getInstance().getLanguage());
            // A userId the caller already set takes precedence over the current user.
            if (post.objectForKey("userId") == null)
                MRGSUsers.getInstance().getCurrentUserIdOptional().ifPresent(value -> post.put("userId", value));
            post.put("memoryMax", MRGSDevice.getInstance().getHwMemoryMax());
            post.put("memoryUse", MRGSDevice.getInstance().getHwMemoryUse());
            post.put("reachability", MRGSDevice.getInstance().getReachability());
            // Each new request starts with a fresh id and an empty previous id and reason;
            // FailureHandler fills these in when it re-queues the request.
            post.put(J_REQUEST_UNIQUE_ID, generateUniqueRequestIdentifier());
            post.put(J_PREVIOUS_REQUEST_IDENTIFIER, "");
            post.put(J_PREVIOUS_REQUEST_FAIL_REASON, "");
            // A stored UTM source is sent as tracking.utm_source; an empty value adds nothing.
            final String utmSource = MRGS.getUserDefaults("MRGSUtmSource", "");
            if (utmSource.length() > 0) {
                post.put("tracking", new MRGSMap("utm_source", utmSource));
            }

            request.put("POST", post);
            request.put("GET", get);
            readyObj.put("params", request);
            addToSendingBufferReadyObject(readyObj, isRequestNow);
            if (isRequestNow) {
                sendNow();
            }
        });
    }

    /**
     * A request counts as a metric only when its GET action equals addMetric.
     */
    private static boolean isMetric(MRGSMap data) {
        MRGSMap getParams = (MRGSMap) data.get("GET");
        return getParams != null &&
                !MRGSStringUtils.isEmpty((String) getParams.get("action")) &&
                getParams.get("action").equals("addMetric");
    }

    private static void saveMetric(MRGSMap data) {
        synchronized (_metricsLock) {
            _metrics.add(data);
        }
    }

    /**
     * add requestParams object to sendingBuffer,
     * at its head if isDirected
     *
     * @param requestParams The structure with key GET, POST
     * @param isDirected    the option for send requestParams
     */
    public static void addToSendingBufferReadyObject(MRGSMap requestParams, boolean isDirected) {
        synchronized (_sendingBuffer) {
            if (isDirected) {
                _sendingBuffer.add(0, requestParams);
            } else {
                _sendingBuffer.add(requestParams);
            }
            MRGSLog.d("addToSendingBufferReadyObject: " + _sendingBuffer.size());
        }
    }

    /**
     * Swaps in a new list under the lock so saveMetric callers never wait on the merge. Each
     * metric's GET map, with its action removed, becomes one element of POST metrics; null entries
     * and entries without GET are dropped. For example, five addMetric requests yield GET {action:
     * addMetric, multimetrics: 1} and POST {metrics: [five GET maps]}. When nothing is stored it
     * returns an empty map, which callers skip by checking its size.
     */
    public static MRGSMap collectMetrics() {
        List<MRGSMap> metrics;
        synchronized (_metricsLock) {
            metrics = _metrics;
            _metrics = new ArrayList<>();
        }

        MRGSMap data = new MRGSMap();
        if (metrics.size() > 0) {
            MRGSMap POSTData = new MRGSMap();
            MRGSList multimetrics = new MRGSList();
            for (MRGSMap object : metrics) {
                if (object == null) continue;
                MRGSMap getParams = (MRGSMap) object.get("GET");
                if (getParams != null) {
                    getParams.remove("action");
                    multimetrics.add(getParams);
                }
            }
            POSTData.addObject("metrics", multimetrics);

            MRGSMap GETData = new MRGSMap();
            GETData.put("action", "addMetric");
            GETData.put("multimetrics", 1);

            data.put("GET", GETData);
            data.put("POST", POSTData);
        }

        return data;
    }

    /**
     * Saves on a background thread and logs any failure instead of throwing it.
     */
    private static void saveSendingBuffer() {
        ThreadUtils.invokeInBackground(() -> {
            try {
                saveBuffer();
            } catch (Throwable t) {
                Log.e("MRGService", t.getMessage(), t);
            }
        });
    }

    /**
     * Performs the same save on the calling thread and logs any failure.
     */
    public static void saveSendingBufferSafely() {
        try {
            saveBuffer();
        } catch (Throwable t) {
            Log.e("MRGService", t.getMessage(), t);
        }
    }

    /**
     * Builds one list of running then pending entries, leaving out those whose SENDING_PARAMS hold
     * a NOT_STORE key, whatever its value. It serializes the list with Java serialization, encodes
     * the bytes with MRGS.encode under the key taken from MRGSDefine, and writes the result to
     * sendBuf.buf. The snapshot and encoding happen under the buffer lock; the file write happens
     * after releasing it.
     */
    public static void saveBuffer() throws IOException {
        byte[] zipped;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        java.io.ObjectOutputStream objectStream = new java.io.ObjectOutputStream(bs);
        synchronized (_sendingBuffer) {
            // Skip requests marked NOT_STORE
            final int size = _sendingBuffer.size() + MRGSTransferManager.runningRequests.size();
            final ArrayList<MRGSMap> combinedList = new ArrayList<>(size);

            // Running entries come first, so after a restore they are sent before entries that
            // were still waiting.
            combinedList.addAll(MRGSTransferManager.runningRequests);
            combinedList.addAll(_sendingBuffer);
            final ArrayList<MRGSMap> memoryOnlyList = new ArrayList<>(size);
            for (MRGSMap operation : combinedList) {
                MRGSMap op = (MRGSMap) operation.get("params");
                if (op != null) {
                    MRGSMap sp = (MRGSMap) op.get("SENDING_PARAMS");
                    if (sp != null) {
                        if (sp.containsKey("NOT_STORE")) {
                            continue;
                        }
                    }
                }
                memoryOnlyList.add(operation);
            }

            objectStream.writeObject(memoryOnlyList);
            byte[] bytes = bs.toByteArray();
            zipped = MRGS.encode(bytes, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
        }

        MRGSFileManager.writeFile(zipped, MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
    }

    /**
     * Reverses saveBuffer: reads, decodes and deserializes the stored list and inserts it at the
     * head of the buffer, ahead of anything queued since start. A missing file, a failed decode or
     * unreadable data leaves the buffer unchanged; the last case is logged.
     */
    public static void openSendingBuffer() {
        byte[] readed = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "sendBuf.buf");
        if (readed != null) {
            byte[] unziped = MRGS.decode(readed, MRGSDefine.show_encript_string(MRGSDefine.ENCRIPT_BUFFER).getBytes());
            if (unziped != null) {
                List<MRGSMap> operations = null;
                try {
                    ByteArrayInputStream bs = new ByteArrayInputStream(unziped);
                    java.io.ObjectInputStream objectStream = new java.io.ObjectInputStream(bs);
                    operations = (List<MRGSMap>) objectStream.readObject();
                } catch (Exception e) {
                    Log.e("MRGService", e.getMessage(), e);
                }
                if (operations != null) {
                    synchronized (_sendingBuffer) {
                        _sendingBuffer.addAll(0, operations);
                    }
                }
            }
        }
    }

    /**
     * Performs one send pass: it may queue an online request, moves the whole buffer into
     * runningRequests and sends each entry in turn on this thread. In background mode it then
     * persists the buffer, not only in onPause.
     */
    static void sendData() {
        ((MRGSApplicationImpl) MRGSApplication.getInstance()).dateChange();

        boolean isEmpty = true;
        synchronized (_sendingBuffer) {
            isEmpty = _sendingBuffer.isEmpty();
            // An online request is queued only after a first pass that found work and more than
            // ONLINE_PERIOD_S of quiet. For example, with the last pass at 1000, an empty buffer
            // at 1181 queues one. It is queued through a background thread, so this pass may find
            // nothing to move.
            if (isEmpty && _lastSendTime > 0 && MRGS.timeUnix() - _lastSendTime > ONLINE_PERIOD_S) {
                //online
                final MRGSMap online = new MRGSMap();
                online.put("GET", new MRGSMap("action", "online"));
                addToSendingBuffer(online);
                isEmpty = false;
            }
        }
        if (!isEmpty) {
            // Without connectivity the entries stay in _sendingBuffer for the next pass.
            if (MRGSDevice.getInstance().getReachability() > 0) {
                RequestCallback failureHandler = new FailureHandler();
                synchronized (_sendingBuffer) {
                    // Moving everything at once under the lock lets new requests queue in the
                    // buffer while this pass sends.
                    MRGSTransferManager.runningRequests.addAll(_sendingBuffer);
                    _sendingBuffer.clear();
                }
                MRGSMap op = MRGSTransferManager.runningRequests.peek();
                // The loop advances because each entry is sent on this thread and removed from
                // runningRequests, by RequestSender on status 200 or by FailureHandler on a
                // failure.
                while (op != null) {
                    requestRestClient(op, failureHandler);
                    op = MRGSTransferManager.runningRequests.peek();
                }
                // Set after every pass that found work, whether or not its sends succeeded.
                _lastSendTime = MRGS.timeUnix();
            } else {
                MRGSLog.function();
                MRGSLog.d("can`t send, no internet connection");
            }
        }
        if (strictMode) {
            saveSendingBuffer();
        }
    }

    /**
     * Signals from a background thread because taking the lock blocks while SendLoop holds it
     * during a pass, which would stall the caller.
     */
    private static void sendNow() {
        ThreadUtils.invokeInBackground(() -> {
            if (lock != null && sendNowCondition != null) {
                lock.lock();
                sendNowCondition.signal();
                lock.unlock();
            }
        });
    }

    /**
     * Checks that the entry has params with a GET part and reports a failure through the callback,
     * which must be a FailureHandler, when it does not. It then sends at once through
     * RequestSender. The original entry, not the clone, is passed on so it matches the one held in
     * runningRequests. When GET has no openUDID, the device id is fetched by a blocking call and
     * passed to result, which puts it into POST.
     */
    private static void requestRestClient(MRGSMap operationDict, RequestCallback callback) {
        try {
            MRGSMap operation = (MRGSMap) operationDict.clone();

            if (Integer.parseInt(operation.get("status").toString()) > 1) {
                MRGSLog.d("status > 1");
            }
            MRGSMap requestParamsDict = (MRGSMap) operation.get("params");
            if (requestParamsDict == null) {
                operation.put("status", 3);
                final MRGSTransferManager.MRGSTransferException e = new MRGSTransferException("Send object hasn't params");
                ((FailureHandler) callback).onRequestFailed(operationDict, e);
                return;
            }
            MRGSMap getPart = (MRGSMap) requestParamsDict.get("GET");
            if (getPart == null) {
                operation.put("status", 3);
                final MRGSTransferManager.MRGSTransferException e = new MRGSTransferException("Send object hasn't in params GET");
                ((FailureHandler) callback).onRequestFailed(operationDict, e);
                return;
            }

            RequestTask requestTask = new RequestSender(
                    requestParamsDict,
                    operationDict,
                    callback
            );
            if (getPart.valueForKey("openUDID") == null) {
                requestTask.result(DeviceUtils.getDeviceIdBlocking());
            } else {
                requestTask.result(null);
            }
        } catch (Throwable t) {
            // Rethrows any Throwable, checked ones included, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    /**
     * A null or empty body is reported as a failure with a null request; any other body goes to
     * onLoadData.
     */
    static void handleLoadData(String loadData, MRGSMap request) {
        if (loadData == null || loadData.length() == 0) {
            _delegate.onUploadFailed(null, "Load Data is null", request);
        } else {
            _delegate.onLoadData(request, loadData);
        }
    }

    /**
     * Returns a copy, so callers can iterate over it while the sender changes the buffer.
     */
    public static ArrayList<MRGSMap> getItemsFromSendingBuffer() {
        synchronized (_sendingBuffer) {
            return new ArrayList<>(_sendingBuffer);
        }
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Carries one send: params is the request map with GET, POST and SENDING_PARAMS, request is
     * the buffer entry wrapping it that is handed back to the callback, and callback receives
     * failures. As a CallbackOpenUDID, its result method performs the send.
     */
    public static abstract class RequestTask implements MRGSDevice.CallbackOpenUDID {

        public final MRGSMap params;
        public final MRGSMap request;
        public final RequestCallback callback;

        public RequestTask(MRGSMap params, @Nullable MRGSMap request, RequestCallback callback) {
            this.params = params;
            this.request = request;
            this.callback = callback;
        }
    }
}
