/*
 * Holds one request's URL, headers and error text and forwards each event to native code along
 * with the handler it was built with. start returns false here. Every report method passes
 * m_handler, so reports must come before release, which frees the native handler and sets it to 0.
 */
package com.DRATATIA.net;

import java.util.ArrayList;
import java.util.List;

public class NetworkRequest {

    public String m_url;

    /**
     * Header is an inner class, so each header keeps a reference to the request that created it.
     */
    public class Header {
        public String key;
        public String value;
        public Header(String key_, String value_) {
            key = key_;
            value = value_;
        }
    }

    public List<Header> m_headers = new ArrayList<Header>();

    public NetworkRequest(String url, long handler) {
        m_url = url;
        m_handler = handler;
    }

    private long m_handler = 0;

    private static native void reportProgress(long handler, int progress);
    private static native void reportResponse(long handler, int code);
    private static native void reportHeader(long handler, String key, String value);
    private static native void reportData(long handler, byte[] buffer, int size);
    private static native void reportError(long handler, String error);
    private static native void reportCompleted(long handler);
    private static native void releaseHandler(long handler);

    private String m_error = null;

    public boolean start() {
        return false;
    }

    public String getError() {
        return m_error;
    }

    public void release() {
        releaseHandler(m_handler);
        m_handler = 0;
    }

    public void reportDownloadProgress(int bytes) {
        reportProgress(m_handler, bytes);
    }

    public void reportCompleted() {
        reportCompleted(m_handler);
    }

    public void reportData(byte[] data, int size) {
        reportData(m_handler, data, size);
    }

    public void reportHeader(String k, String v) {
        reportHeader(m_handler, k, v);
    }

    public void reportResponse(int code) {
        reportResponse(m_handler, code);
    }


    /**
     * Joins the message and the exception text with a space; for example "timeout" with new
     * IOException("reset") gives "timeout java.io.IOException: reset".
     */
    public void setError(String message, Exception e) {
        m_error = message + " " + e.toString();
    }

    public void setHeader(String key, String value)
    {
        // Headers are appended, so a key set twice is kept twice.
        m_headers.add(new Header(key, value));
    }

    public void reportError() {
        String message = m_error;
        if(message == null) {
            message = "unknown";
        }
        reportError(m_handler, message);
    }

    public void setError(String message) {
        m_error = message;
    }
}
