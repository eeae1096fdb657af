/*
 * Base for an HTTP client driven by native code: here the request methods return null, process and
 * release do nothing, and the timeouts are only stored. The two report methods end a request's
 * native side in a fixed order.
 */
package com.DRATATIA.net;

public class NetworkBase {

    public static final String TAG = "net";
    public static final int BUFFER_SIZE = 128*1024;

    public long m_connect_timeout = 0;
    public long m_transfer_timeout = 0;

    public NetworkRequest httpGET(String url, long handler) { return null; }
    public NetworkRequest httpPOST(String url, long handler, byte[] data) { return null; }
    public NetworkRequest httpPOSTStream(String url, long handler, long stream) { return null; }
    public NetworkRequest httpDownloadFile(String url, long handler, String file) { return null; }
    public void process() {}
    public void release() {}

    public void reportCompletedRequest(NetworkRequest request) {
        request.reportCompleted();
        request.release();
    }

    /**
     * The error is reported before completion, and release runs last because it zeroes the handler
     * that both reports pass to native code.
     */
    public void reportErrorRequest(NetworkRequest request) {
        request.reportError();
        request.reportCompleted();
        request.release();
    }

    public void setConnectTimeout(long timeout) {
        m_connect_timeout = timeout;
    }

    public void setTransferTimeout(long timeout) {
        m_transfer_timeout = timeout;
    }

    public static native int readFromStream(long stream, byte[] buffer, int max);
    public static native void closeStream(long stream);
}
