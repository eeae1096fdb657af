/*
 * Collects outgoing request maps, adds device, app and session fields to them, buffers them and
 * drives their sending. enqueue batches addMetric requests until five are held and passes every
 * other request to sendRequest. sendRequest fills the request in the OpenUDID callback and adds a
 * status-and-params wrapper to sendingBuffer. processQueue moves that buffer into pendingQueue and
 * starts a SendTask per entry, and its error listener puts failed entries back unless they forbid
 * resending. init must run first, since it sets the listener, the handler and the send thread.
 */
package ru.pelraro.mrgservice.internal;

import android.os.Handler;
import android.os.Message;

import androidx.appcompat.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mrgservice.CrashExceptionHandler;
import ru.pelraro.mrgservice.EventStorage;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSServiceInternal;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.utils.MRGSPreferences;
import ru.pelraro.mrgservice.utils.ThreadUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;
import ru.pelraro.mrgservice.utils.optional.OptionalValue;

public final class MRGSTransferManager {

    public static TransferStorage storage = new TransferStorage();

    /**
     * Entries ready to send, each holding status and params. Every access shown synchronizes on
     * this list, and SEND_NOW entries go to index 0.
     */
    public static final ArrayList sendingBuffer = new ArrayList();
    /**
     * Filled from sendingBuffer by processQueue. The error listener removes failed entries, and
     * saveBuffer writes these entries ahead of sendingBuffer's.
     */
    public static final LinkedBlockingQueue<MRGSMap> pendingQueue = new LinkedBlockingQueue<MRGSMap>();
    /**
     * Buffered addMetric requests. drainMetrics replaces the list under metricsLock instead of
     * clearing it, so later metrics land in a fresh list.
     */
    public static ArrayList metricsBuffer = new ArrayList();
    private static final Object metricsLock = new Object();

    /**
     * Null until init runs, yet scheduleSend posts to it whenever the referrer isn't checked.
     */
    public static Handler handler = null;

    public static ReentrantLock lock;
    public static Condition condition;

    public static volatile boolean isReferrerChecked;
    public static volatile boolean isOnlineOnly;
    public static long lastRequestTime;
    public static int counter;

    public static Thread sendThread;
    /**
     * Stays 0 until processQueue has run a send loop, which keeps the online request from being
     * queued before any send.
     */
    public static long lastOnlineTime = 0;

    public static TransferCallback listener;

    /**
     * Runs the queue when online-only mode is off, or when it is on and fewer than 15 time units
     * have passed since lastRequestTime. For example, with lastRequestTime 100, a time of 114
     * processes the queue and 115 does not. While the referrer isn't checked, a message with arg1
     * 1000 goes to handler first.
     */
    public static void scheduleSend() {
        if (!isOnlineOnly || (isOnlineOnly && (EventStorage.getCurrentTime() - lastRequestTime) < 15)) {
            if (!isReferrerChecked) {
                Message msg = new Message();
                msg.arg1 = 1000;
                handler.sendMessage(msg);
            }
            processQueue();
        }
    }

    /**
     * addMetric requests are buffered and sent as one batch once at least five are held. For
     * example, the first four calls only buffer, and the fifth drains all five into one
     * multimetrics request. Any other request, including one without a GET map, goes straight to
     * sendRequest.
     */
    public static void enqueue(MRGSMap parameters) {
        boolean enqueure = false;

        MRGSMap get = (MRGSMap) parameters.get("GET");
        if (get != null && !b_2.d0((String) get.get("action")) && get.get("action").equals("addMetric")) {
            enqueure = true;
        }

        if (enqueure) {
            synchronized (metricsLock) {
                MRGSTransferManager.metricsBuffer.add(parameters);
            }
            if (metricsBuffer != null && metricsBuffer.size() >= 5) {
                enqueure = true;
            } else {
                enqueure = false;
            }

            if (enqueure) {
                MRGSMap mrgsMap = drainMetrics();
                sendRequest(mrgsMap);
            }
        } else {
            sendRequest(parameters);
        }
    }

    /**
     * Fills params inside the OpenUDID callback, so the entry joins sendingBuffer only when
     * getOpenUDID calls back. params must hold a GET map, since fields are put into it without a
     * null check, while a missing POST becomes a new map.
     */
    public static void sendRequest(final MRGSMap params) {
        final MRGSDevice.CallbackOpenUDID callback = new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {

                MRGSMap data = new MRGSMap();
                // Status 1 marks a new entry; processQueue reads this field and logs anything
                // above 1.
                data.put("status", 1);

                MRGSMap get = (MRGSMap) params.get("GET");
                MRGSMap post = (MRGSMap) params.get("POST", new MRGSMap());
                Object sendNowValue = params.getFromPath("SENDING_PARAMS", "SEND_NOW");
                // A true SEND_NOW under SENDING_PARAMS puts the entry at the front of
                // sendingBuffer and starts a SendNowTask right after.
                boolean sendNow = sendNowValue != null ? (Boolean) sendNowValue : false;

                Optional hash = GDPRHashHolder.getHash();
                if (hash.isPresent()) {
                    get.put("gdprHash", hash.get());
                }

                get.put("sessionId", ((MRGServiceImpl) MRGSServiceInternal.getInstance()).sessionId);
                post.put("openUDID", openUDID);
                post.put("udid", MRGSDevice.getInstance().getAndroidId());
                get.put("deviceName", MRGSDevice.getInstance().getName());
                post.put("localizedModel", MRGSDevice.getInstance().getModel());
                get.put("platform", MRGSDevice.getInstance().getPlatform());
                get.put("currentTime", EventStorage.getCurrentTime());
                get.put("libVersion", "5.1.1:11352");
                get.put("protocol", "5.0");
                get.put("appId", MRGSServiceInternal.getInstance().getAppId());

                if (b_2.a0()) {
                    post.put("idfa", b_2.R());
                }
                if (b_2.b0()) {
                    post.put("idfv", b_2.Y());
                }

                get.put("appVersion", MRGSServiceInternal.getInstance().getAppVersion());
                get.put("appBuild", MRGSServiceInternal.getInstance().getAppBuild());

                get.put("systemVersion", MRGSDevice.getInstance().getSystemVersion());
                get.put("country", MRGSDevice.getInstance().getCountry());
                get.put("language", MRGSDevice.getInstance().getLanguage());

                // A userId already set by the caller is kept; otherwise the current user's id is
                // added only when one exists.
                if (post.objectForKey("userId") == null) {
                    OptionalValue userdId = MRGSUsers.getInstance().getCurrentUserIdOptional();

                    if (userdId.isPresent()) {
                        post.put("userId", (String) userdId.value);
                    }
                }

                post.put("memoryMax", MRGSDevice.getInstance().getHwMemoryMax());
                post.put("memoryUse", MRGSDevice.getInstance().getHwMemoryUse());

                boolean isTestDevice;
                // Any exception while checking the test flag counts as not a test device, so the
                // request is still built.
                try {
                    isTestDevice = MRGService.getInstance().isTestDevice();
                } catch (Exception e) {
                    isTestDevice = false;
                }
                if (isTestDevice) {
                    post.put("testDevice", 1);
                }

                post.put("reachability", MRGSDevice.getInstance().getReachability());

                // The id is the EventStorage prefix plus the current milliseconds. Both
                // previous-request fields stay empty until the error listener rotates them on a
                // retry.
                post.put("requestUniqueId", EventStorage.getRequestIdPrefix() + System.currentTimeMillis());
                post.put("previousRequestIdentifier", "");
                post.put("previousRequestFailReason", "");

                String utmSource = EventStorage.getStringPreference("MRGSUtmSource", "");
                if (utmSource.length() > 0) {
                    post.put("tracking", new MRGSMap("utm_source", utmSource));
                }
                params.put("POST", post);
                params.put("GET", get);

                data.put("params", params);

                synchronized (sendingBuffer) {
                    if (sendNow) {
                        sendingBuffer.add(0, data);
                    } else {
                        sendingBuffer.add(data);
                    }

                    MRGSLog.d("addToSendingBufferReadyObject: " + sendingBuffer.size());


                }
                if (sendNow) {
                    ThreadUtils.execute(new SendNowTask());
                }

            }

        };
        MRGSDevice.getInstance().getOpenUDID(callback);
    }

    /**
     * Swaps metricsBuffer for a new list under metricsLock and merges the taken requests into one.
     * Its GET carries action addMetric and multimetrics 1, and its POST metrics list holds each
     * request's GET map with action removed from that original map. Null entries and entries
     * without GET are skipped, and with nothing buffered the result is an empty map.
     */
    public static MRGSMap drainMetrics() {

        ArrayList list;
        synchronized (metricsLock) {
            list = metricsBuffer;
            MRGSTransferManager.metricsBuffer = new ArrayList();
        }

        MRGSMap map = new MRGSMap();

        if (list.size() > 0) {

            MRGSMap postParams = new MRGSMap();
            MRGSList mrgsList = new MRGSList();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                MRGSMap params = (MRGSMap) iter.next();
                if (params != null) {
                    MRGSMap getParams = (MRGSMap) params.get("GET");
                    if (getParams != null) {
                        getParams.remove("action");
                        mrgsList.add(getParams);
                    }
                }
            }
            postParams.addObject("metrics", mrgsList);

            MRGSMap getParams = new MRGSMap();
            getParams.put("action", "addMetric");
            getParams.put("multimetrics", 1);

            map.put("GET", getParams);
            map.put("POST", postParams);

        }
        return map;
    }

    /**
     * Serializes pendingQueue entries followed by sendingBuffer entries, leaving out any whose
     * SENDING_PARAMS holds NOT_STORE. It encodes the bytes with EventStorage.encode and passes
     * them to b_2.O0 under a name ending in sendBuf.buf. Serialization errors surface as
     * IOException.
     */
    public static void saveBuffer() throws IOException {
        ArrayList copy;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // Holding sendingBuffer keeps processQueue from moving the buffer into pendingQueue while
        // both are being copied.
        synchronized (sendingBuffer) {
            int dataForSaveSize = pendingQueue.size() + sendingBuffer.size();

            List<MRGSMap> dataForSave = new ArrayList<MRGSMap>(dataForSaveSize);
            dataForSave.addAll(pendingQueue);
            dataForSave.addAll(sendingBuffer);

            copy = new ArrayList<MRGSMap>(dataForSaveSize);
            for (MRGSMap mrgsMap : dataForSave) {
                MRGSMap params = (MRGSMap) mrgsMap.get("params");

                boolean storeEvent = true;
                if (params != null) {
                    MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
                    storeEvent = sendingParams == null || !sendingParams.containsKey("NOT_STORE");
                }
                if (storeEvent) {
                    copy.add(mrgsMap);
                }
            }
            oos.writeObject(copy);
        }

        byte[] encoded = EventStorage.encode(bos.toByteArray(), b_2.B0(b_2.Z).getBytes());
        b_2.O0(b_2.Z() + "sendBuf.buf", encoded);
    }

    /**
     * Calls prepareSend and queues an online request when one is due. If reachability is above
     * zero, it moves all of sendingBuffer into pendingQueue and starts a SendTask for each entry.
     * In online-only mode a RescheduleTask is started at the end in every case.
     */
    public static void processQueue() {
        ((MRGServiceImpl) MRGSServiceInternal.getInstance()).prepareSend();

        boolean isEmpty;
        synchronized (sendingBuffer) {
            isEmpty = sendingBuffer.isEmpty();
            // An online request is due when nothing is buffered, a send loop has run, and more
            // than 180 time units have passed since then. For example, with lastOnlineTime 1000, a
            // time of 1181 queues one and 1180 does not.
            if (isEmpty && lastOnlineTime > 0 && (EventStorage.getCurrentTime() - lastOnlineTime > 180)) {
                MRGSMap data = new MRGSMap();
                data.put("GET", new MRGSMap("action", "online"));
                enqueue(data);

                isEmpty = false;
            }
        }

        if (!isEmpty) {
            if (MRGSDevice.getInstance().getReachability() > 0) {
                // For a failed entry, drops it from pendingQueue and reports it to listener. It
                // then puts the entry back into sendingBuffer unless DONT_RESEND is true, at the
                // front when SEND_NOW is true.
                TransferErrorListener errorListener = new TransferErrorListener() {
                    @Override
                    public void onTransferError(MRGSMap sendObject, MRGSTransferException ex) {
                        pendingQueue.remove(sendObject);
                        listener.onTransferFailed(sendObject, ex.getMessage(), (MRGSMap) sendObject.get("params"));
                        MRGSLog.d("exception = " + ex.getLocalizedMessage());

                        boolean needSendAgain = false;
                        boolean emergencySend = false;
                        synchronized (sendingBuffer) {
                            MRGSMap params = (MRGSMap) sendObject.get("params");
                            if (params != null) {
                                MRGSMap sendingParams = (MRGSMap) params.get("SENDING_PARAMS");
                                if (sendingParams != null) {
                                    Object sendNow = sendingParams.get("SEND_NOW");
                                    Object dontResend = sendingParams.get("DONT_RESEND");

                                    if (sendNow != null && (Boolean) sendNow) {
                                        emergencySend = true;
                                    }
                                    // A missing DONT_RESEND allows the resend, and an entry
                                    // without params or SENDING_PARAMS is resent in every case.
                                    if (dontResend == null || !((Boolean) dontResend)) {
                                        needSendAgain = true;
                                    }
                                } else {
                                    needSendAgain = true;
                                }
                            } else {
                                needSendAgain = true;
                            }

                            if (needSendAgain) {
                                if (params != null) {
                                    MRGSMap postParams = (MRGSMap) params.get("POST");
                                    if (postParams != null) {
                                        // Before a retry the ids rotate: the old requestUniqueId
                                        // moves to previousRequestIdentifier, the exception
                                        // message becomes previousRequestFailReason, and a new id
                                        // is built from the current milliseconds.
                                        postParams.addObject("previousRequestIdentifier", (String) postParams.get("requestUniqueId", ""));
                                        postParams.addObject("previousRequestFailReason", ex.getMessage());

                                        postParams.addObject("requestUniqueId", EventStorage.getRequestIdPrefix() + System.currentTimeMillis());
                                    }
                                }
                                if (emergencySend) {
                                    sendingBuffer.add(0, sendObject);
                                } else {
                                    sendingBuffer.add(sendObject);
                                }
                            }
                        }

                    }
                };
                // The whole buffer moves under its lock, so entries added after this point wait
                // for the next processQueue call.
                synchronized (sendingBuffer) {
                    pendingQueue.addAll(sendingBuffer);
                    sendingBuffer.clear();
                }
                // peek does not remove, so the loop ends only when pendingQueue is found empty;
                // entries lacking params or GET leave it through the error listener.
                while (true) {

                    MRGSMap sendObject = pendingQueue.peek();

                    if (sendObject == null) {
                        break;
                    }

                    // The checks below run on a clone, while the error listener and SendTask
                    // receive the queued entry itself.
                    MRGSMap sendObjectCopy = (MRGSMap) sendObject.clone();

                    int status = Integer.parseInt(sendObjectCopy.get("status").toString());
                    if (status > 1) {
                        MRGSLog.d("status > 1");
                    }


                    MRGSMap params = (MRGSMap) sendObjectCopy.get("params");
                    if (params == null) {
                        sendObjectCopy.put("status", 3);
                        errorListener.onTransferError(sendObject, new MRGSTransferException("Send object hasn't params"));
                        continue;
                    }
                    MRGSMap get = (MRGSMap) params.get("GET");
                    if (get == null) {
                        sendObjectCopy.put("status", 3);
                        errorListener.onTransferError(sendObject, new MRGSTransferException("Send object hasn't in params GET"));
                    } else {
                        SendTask sendTask = new SendTask(params, sendObject, errorListener);

                        // When GET holds no openUDID, the task waits for getOpenUDID; otherwise
                        // result(null) runs it at once.
                        if (get.valueForKey("openUDID") == null) {
                            MRGSDevice.getInstance().getOpenUDID(sendTask);
                        } else {
                            sendTask.result(null);
                        }
                    }
                }

                lastOnlineTime = EventStorage.getCurrentTime();

            } else {
                MRGSLog.function();
                MRGSLog.d("can`t send, no internet connection");
            }
        }
        if (isOnlineOnly) {
            ThreadUtils.execute(new RescheduleTask());
        }
    }

    /**
     * Keeps the request params, the queued entry and its error listener for a subclass that acts
     * when the OpenUDID result arrives.
     */
    public abstract static class OpenUdidSendTask implements MRGSDevice.CallbackOpenUDID {

        public OpenUdidSendTask(MRGSMap p, MRGSMap e, TransferErrorListener l) {
            this.params = p;
            this.entry = e;
            this.listener = l;
        }

        public final MRGSMap params;
        public final MRGSMap entry;
        public final TransferErrorListener listener;
    }

    public interface TransferCallback {
        void onTransferResult(String response, MRGSMap params);

        void onTransferFailed(MRGSMap entry, String message, MRGSMap params);
    }

    public interface TransferErrorListener {
        void onTransferError(MRGSMap entry, MRGSTransferException ex);
    }

    public static class MRGSTransferException extends Exception {
        public MRGSTransferException(String message) {
            super(message);
        }

    }

    /**
     * Sets the callback and the referrer flag on every call, but creates the handler, lock,
     * condition and send thread only on the first call. The flag falls back to false on any read
     * error and is forced to false on a test device.
     */
    public static synchronized void init(ServiceDelegate listener) {
        MRGSTransferManager.listener = listener;

        boolean referrerChecked;
        try {
            referrerChecked = MRGSPreferences.getPreferences("UserDefaultsKey").getBoolean("MRGSIsRefferChecked", false);
        } catch (Throwable e) {
            MRGSLog.error("Exception ", e);
            referrerChecked = false;
        }
        isReferrerChecked = referrerChecked;
        if (MRGService.getInstance().isTestDevice()) {
            isReferrerChecked = false;
        }

        if (sendThread == null) {
            // new Handler(Callback) binds to the calling thread's looper, so init must be called
            // from a thread that has one.
            handler = new Handler(new TransferHandlerCallback());
            sendThread = new Thread(new TransferThreadRunnable(), "MRGSTransferManagerThread");
            lock = new ReentrantLock();
            condition = lock.newCondition();

            sendThread.setPriority(Thread.MIN_PRIORITY);
            sendThread.start();

            if (MRGService.getInstance().isCrashReportEnabled()) {
                sendThread.setUncaughtExceptionHandler(new CrashExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
            }
        }
    }
}
