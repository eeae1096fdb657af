/*
 * Runs HTTP requests on OkHttp and hands every result to the thread that calls process(). Each
 * request type builds an OkHttp call and enqueues it. Each OkHttp callback becomes a ReportEvent
 * added to a locked queue, which process() later drains, so status, headers, data, progress,
 * completion and errors reach the requests on that thread. Response bytes travel in pooled
 * 131072-byte Buffer objects that data events return to the pool. Streaming POST bodies run the
 * other way: OkHttp's writer thread queues a ReadDataEvent and waits on the request's monitor
 * until process() fills the buffer.
 */
package com.DRATATIA.net

import com.DRATATIA.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink

open class NetworkOkHttp : NetworkBase() {
    //////////////////////////////////////////////////////////////////////////////
    // response buffer
    //////////////////////////////////////////////////////////////////////////////
    inner class Buffer {
        /**
         * Every buffer holds BUFFER_SIZE bytes, so a reused buffer can take any chunk without a
         * new allocation.
         */
        var data = ByteArray(BUFFER_SIZE)
    }

    /**
     * Holds idle buffers. OkHttp threads take from it while the processing thread returns to it,
     * so every access locks the list itself.
     */
    private val m_free_buffers: LinkedList<Buffer>

    /**
     * Never blocks: when no idle buffer is left, a fresh one is allocated, and the pool grows only
     * through freeBuffer.
     */
    fun getBuffer(): Buffer {
        var res: Buffer?
        synchronized(m_free_buffers) { res = m_free_buffers.pollFirst() }
        return if (res != null) res!! else Buffer()
    }

    fun freeBuffer(buf: Buffer?) {
        if (buf == null) return
        synchronized(m_free_buffers) {
            // At most 16 idle buffers (16 x 131072 bytes = 2 MiB) are kept; any extra buffer is
            // dropped and left to the garbage collector.
            if (m_free_buffers.size < 16) m_free_buffers.addLast(buf)
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // report event
    //////////////////////////////////////////////////////////////////////////////
    open inner class ReportEvent(base_: RequestBase) {
        var m_request: RequestBase

        open fun processOnMain() {}
        open fun cancel() {
            m_request.release()
        }

        init {
            m_request = base_
        }
    }

    /**
     * Events queued from OkHttp threads that wait for the next process() call; every access locks
     * the list.
     */
    private val m_report_events: MutableList<ReportEvent>

    fun reportEvent(ev: ReportEvent) {
        synchronized(m_report_events) { m_report_events.add(ev) }
    }

    /**
     * Copies and clears the queue under the lock, then runs the handlers outside it. OkHttp
     * threads are not blocked while handlers run, and events queued during the loop are handled on
     * the next call.
     */
    override fun process() {
        var events = ArrayList<ReportEvent>()
        synchronized(m_report_events) {
            for (e in m_report_events) {
                events.add(e)
            }
            m_report_events.clear()
        }
        for (e in events) {
            e.processOnMain()
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // okHttpClient
    //////////////////////////////////////////////////////////////////////////////
    var m_client: OkHttpClient
    //////////////////////////////////////////////////////////////////////////////
    // net implementation
    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    // force close all connections in net
    //////////////////////////////////////////////////////////////////////////////
    override fun release() {
        // Cancels every queued and running OkHttp call. Pending events are then cancelled instead
        // of processed: the base cancel releases the request, ReportDataEvent returns its buffer,
        // and ReadDataEvent closes the stream and wakes the waiting writer.
        m_client.dispatcher.cancelAll()
        synchronized(m_report_events) {
            for (e in m_report_events) {
                e.cancel()
            }
            m_report_events.clear()
        }
        super.release()
    }

    //////////////////////////////////////////////////////////////////////////////
    // http downloading file
    //////////////////////////////////////////////////////////////////////////////
    override fun httpDownloadFile(url: String, modify_date: Long, path: String?): NetworkRequest? {
        // A null path throws at path!! and the outer handler returns null. Failures while creating
        // the directory or deleting the old file are only logged, and the request is still
        // created.
        return try {
            val file = File(path!!)
            try {
                // prepare for writing
                val dir = file.parentFile
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                if (file.exists()) {
                    // delete old version
                    file.delete()
                }
            } catch (e: Exception) {
                Log.e("net", "prepare for downloading error: $e")
            }
            FileDownloadRequest(url, modify_date, file)
        } catch (e: Exception) {
            Log.e("net", "failed httpDownloadFile : $e")
            null
        }
    }

    ////
    override fun httpPOST(url: String, modify_date: Long, data: ByteArray): NetworkRequest? {
        // Any exception while building the request, such as toHttpUrl rejecting a malformed URL in
        // RequestBase's init, is logged and turned into a null result.
        return try {
            POSTRequest(url, modify_date, data)
        } catch (e: Exception) {
            Log.e("net", "failed httpPOST : $e")
            null
        }
    }

    ////
    override fun httpGET(url: String, modify_date: Long): NetworkRequest? {
        return try {
            GETRequest(url, modify_date)
        } catch (e: Exception) {
            Log.e("net", "failed httpGET : $e")
            null
        }
    }

    ////
    override fun httpPOSTStream(url: String, modify_date: Long, stream: Long): NetworkRequest? {
        return try {
            POSTStreamRequest(url, modify_date, stream)
        } catch (e: Exception) {
            Log.e("net", "failed httpPOSTStream : $e")
            null
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // start net request
    //////////////////////////////////////////////////////////////////////////////
    fun startRequest(req: Request): Call {
        // Timeouts are counted in seconds and converted to milliseconds, and zero keeps the shared
        // client's default. For example, m_connect_timeout = 5 and m_transfer_timeout = 0 give a
        // derived client with a 5000 ms connect timeout. newBuilder shares the original client's
        // dispatcher, so release() still cancels calls made through derived clients.
        var client = m_client
        if (m_connect_timeout != 0L || m_transfer_timeout != 0L) {
            val b = client.newBuilder()
            if (m_connect_timeout != 0L) b.connectTimeout(
                    m_connect_timeout * 1000,
                    TimeUnit.MILLISECONDS
            )
            if (m_transfer_timeout != 0L) {
                b.readTimeout(m_transfer_timeout * 1000, TimeUnit.MILLISECONDS)
                b.writeTimeout(m_transfer_timeout * 1000, TimeUnit.MILLISECONDS)
            }
            client = b.build()
        }
        return client.newCall(req)
    }

    //////////////////////////////////////////////////////////////////////////////
    // general request class
    //////////////////////////////////////////////////////////////////////////////
    open inner class RequestBase(url: String?, modify_date: Long) :
            NetworkRequest(url, modify_date), Callback {
        /**
         * Builds the request from the accumulated builder, so headers must be set before start. It
         * returns false only when building or enqueuing throws.
         */
        override fun start(): Boolean {
            try {
                val call = startRequest(m_request_builder!!.build())
                call.enqueue(this)
            } catch (e: Exception) {
                Log.e("net", "failed start request: $e")
                return false
            }
            return true
        }

        var m_request_builder: Request.Builder? = null

        init {
            // The builder starts with the URL already set. Subclass init blocks run after this one
            // and add the method and body.
            m_request_builder = Request.Builder().apply {
                // convert ws: -> http:
                var url = url!!
                if (url.startsWith("ws:", ignoreCase = true)) {
                    url = "http:" + url.substring(3)
                } else if (url.startsWith("wss:", ignoreCase = true)) {
                    url = "https:" + url.substring(4)
                }
                this.url(url.toHttpUrl())
            }
        }

        /**
         * header() replaces any earlier value with the same name instead of adding a second line,
         * and a null name or value throws.
         */
        override fun setHeader(name: String?, value: String?) {
            m_request_builder!!.header(name!!, value!!)
        }

        ////
        override fun onFailure(call: Call, e: IOException) {
            // Runs on an OkHttp thread. The error is recorded at once and reaches
            // reportErrorRequest only when process() runs the event.
            setError("failure", e)
            reportEvent(ReportErrorEvent(this))
        }

        /**
         * Queues status and headers first, then the body chunks, then completion or error, so the
         * consumer receives them in that order.
         */
        override fun onResponse(call: Call, response: Response) {
            reportEvent(ReportResponseEvent(this, response.code, response.headers))
            try {
                val `is` = response.body!!.source().inputStream()
                var buf = getBuffer()
                var wasti = BUFFER_SIZE
                var posi = 0
                var nreadi: Int
                while (true) {
                    // A buffer is handed off once fewer than 256 bytes remain free, so every data
                    // event except the last carries at least 130817 bytes. For example, after
                    // reads totalling 130900 bytes only 172 remain, so the buffer is queued and a
                    // fresh one taken.
                    if (wasti < 256) {
                        reportEvent(ReportDataEvent(this, buf, posi))
                        buf = getBuffer()
                        wasti = BUFFER_SIZE
                        posi = 0
                    }
                    // A read fills at most the remaining space. A return of -1 at end of body, or
                    // of 0, ends the loop.
                    nreadi = `is`.read(buf.data, posi, wasti)
                    if (nreadi <= 0) {
                        break
                    }
                    wasti -= nreadi
                    posi += nreadi
                }
                // The last, partly filled buffer is queued only when it holds data.
                if (posi != 0) {
                    reportEvent(ReportDataEvent(this, buf, posi))
                }
                reportEvent(ReportCompletedEvent(this))
            } catch (e: Exception) {
                setError("read body", e)
                reportEvent(ReportErrorEvent(this))
            }
            // Closing the response after the body is read, or after reading fails, frees its
            // connection.
            response.close()
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // http get ativity
    //////////////////////////////////////////////////////////////////////////////
    inner class GETRequest(url: String?, modify_time: Long) :
            RequestBase(url, modify_time) {
        init {
            // A GET carries no body, so null is passed.
            m_request_builder!!.method("GET", null)
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // http post ativity
    //////////////////////////////////////////////////////////////////////////////
    open inner class POSTRequest(url: String?, modify_time: Long, data: ByteArray?) :
            RequestBase(url, modify_time) {
        init {
            // The whole array is sent with no content type. A null array throws here and httpPOST
            // turns it into null.
            val body = data!!.toRequestBody()
            m_request_builder!!.method("POST", body)
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // http post stream ativity
    //////////////////////////////////////////////////////////////////////////////
    inner class POSTStreamRequest(url: String?, modify_time: Long, var m_stream: Long) :
            RequestBase(url, modify_time) {
        /**
         * A single hand-off buffer. ReadDataEvent fills it on the processing thread and the body
         * writer drains it on an OkHttp thread. m_buffer_size counts its valid bytes, and 0 means
         * empty and ready to refill. Both fields are guarded by this request's monitor.
         */
        var m_buffer = ByteArray(BUFFER_SIZE)
        var m_buffer_size = 0

        /**
         * Queued by the body writer to ask the processing thread for the next chunk from the
         * stream handle m_stream.
         */
        inner class ReadDataEvent : ReportEvent(this@POSTStreamRequest) {
            /**
             * Setting m_stream to 0 marks the stream closed, which makes writeTo return instead of
             * asking for more data.
             */
            override fun cancel() {
                // The writer waits for this event. Closing the stream lets its loop return.
                synchronized(this@POSTStreamRequest) {
                    if (m_stream != 0L) {
                        NetworkBase.closeStream(m_stream)
                        m_stream = 0
                    }
                    (this@POSTStreamRequest as Object).notify()
                }
                super.cancel()
            }

            /**
             * When the stream is closed or the buffer still holds unsent bytes, this only wakes
             * the writer. Otherwise it reads up to BUFFER_SIZE bytes outside the lock, and a read
             * of 0 closes the stream. Publishing the length and notifying then lets the writer
             * send the chunk, or lets it return when the length is 0 and the stream is closed.
             */
            override fun processOnMain() {
                var len: Int
                synchronized(this@POSTStreamRequest) {
                    if (m_stream == 0L || m_buffer_size != 0) {
                        (this@POSTStreamRequest as Object).notify()
                        return
                    }
                }
                len = NetworkBase.readFromStream(m_stream, m_buffer, BUFFER_SIZE)
                if (len == 0) {
                    NetworkBase.closeStream(m_stream)
                    m_stream = 0
                }
                synchronized(this@POSTStreamRequest) {
                    m_buffer_size = len
                    (this@POSTStreamRequest as Object).notify()
                }
            }
        }

        init {
            // Null content type and RequestBody's default unknown length mean OkHttp cannot know
            // the size in advance and sends the body chunked.
            val body: RequestBody = object : RequestBody() {
                override fun contentType(): MediaType? {
                    return null
                }

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    // Runs on an OkHttp thread. Each round waits until the buffer holds data,
                    // queuing a ReadDataEvent before every wait. It then writes the bytes to the
                    // sink and marks the buffer empty, and it returns once the buffer is empty and
                    // m_stream is 0.
                    while (true) {
                        try {
                            var tmp_buf: ByteArray
                            var tmp_buf_len: Int
                            synchronized(this@POSTStreamRequest) {
                                tmp_buf_len = m_buffer_size
                                while (tmp_buf_len == 0) {
                                    // Checked before every request for data, so a stream closed at
                                    // end of data or by cancel ends the body instead of waiting
                                    // forever.
                                    if (m_stream == 0L) return
                                    reportEvent(ReadDataEvent())
                                    (this@POSTStreamRequest as Object).wait()
                                    // The size is read again after waking, and a wake with no data
                                    // loops round to queue another event.
                                    tmp_buf_len = m_buffer_size
                                }
                                tmp_buf = m_buffer
                            }
                            // Writing outside the lock keeps process() from blocking while the
                            // sink waits on the network. The buffer cannot be refilled meanwhile
                            // because m_buffer_size is still nonzero.
                            sink.write(tmp_buf, 0, tmp_buf_len)
                            synchronized(this@POSTStreamRequest) {
                                m_buffer_size = 0
                            }
                        } catch (ie: InterruptedException) {
                            // An interrupt while waiting becomes an IOException, so OkHttp fails
                            // the call through onFailure.
                            throw IOException("interrupted")
                        }
                    }
                }
            }
            m_request_builder!!.method("POST", body)
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // downloader activity
    //////////////////////////////////////////////////////////////////////////////
    inner class FileDownloadRequest(url: String?, modify_time: Long, var m_file: File) :
            RequestBase(url, modify_time) {
        /**
         * Replaces the buffered streaming of RequestBase: the body goes straight into m_file and
         * only byte counts are reported. A progress event fires each time at least BUFFER_SIZE
         * bytes have gathered. For example, reads of 100000 and 50000 bytes give one event of
         * 150000, and a trailing 20000 bytes give a final event of 20000.
         */
        override fun onResponse(call: Call, response: Response) {
            reportEvent(ReportResponseEvent(this, response.code, response.headers))
            try {
                val src: InputStream = response.body!!.source().inputStream()
                // append=false truncates any file that already exists.
                val dst: OutputStream = FileOutputStream(m_file, false)
                val buf = getBuffer()
                try {
                    var size = 0
                    var nread: Int
                    while (src.read(buf.data).also { nread = it } > 0) {
                        dst.write(buf.data, 0, nread)
                        size += nread
                        if (size >= BUFFER_SIZE) {
                            reportEvent(ReportDownloadProgressEvent(this, size))
                            size = 0
                        }
                    }
                    if (size > 0) {
                        reportEvent(ReportDownloadProgressEvent(this, size))
                    }
                    dst.flush()
                } finally {
                    // The buffer goes back to the pool and the file is closed even when reading or
                    // writing throws, and the outer handler then reports the error.
                    freeBuffer(buf)
                    dst.close()
                }
                // Completion is reported only after the file has been flushed and closed.
                reportEvent(ReportCompletedEvent(this))
            } catch (e: Exception) {
                Log.e("net", "FileDownloadRequest failed: $e")
                setError("read body", e)
                reportEvent(ReportErrorEvent(this))
            }
            response.close()
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // report events
    //////////////////////////////////////////////////////////////////////////////
    inner class ReportResponseEvent(base: RequestBase, private val m_code: Int, private val m_headers: Headers) :
            ReportEvent(base) {
        /**
         * The status code comes first, then one reportHeader call per header line, so repeated
         * names arrive as separate calls in received order.
         */
        override fun processOnMain() {
            m_request.reportResponse(m_code)
            val s = m_headers.size
            for (i in 0 until s) {
                m_request.reportHeader(m_headers.name(i), m_headers.value(i))
            }
        }
    }

    inner class ReportDataEvent(base: RequestBase, private var m_data: Buffer?, private val m_data_size: Int) :
            ReportEvent(base) {
        /**
         * Only returns the buffer to the pool; unlike the base cancel, it does not release the
         * request.
         */
        override fun cancel() {
            freeBuffer(m_data)
            m_data = null
        }

        /**
         * The buffer goes back to the pool right after reportData, so the consumer must copy any
         * bytes it keeps. m_data_size, not the array length, gives the number of valid bytes.
         */
        override fun processOnMain() {
            m_request.reportData(m_data!!.data, m_data_size)
            freeBuffer(m_data)
            m_data = null
        }
    }

    inner class ReportErrorEvent(base: RequestBase) : ReportEvent(base) {
        override fun processOnMain() {
            reportErrorRequest(m_request)
        }
    }

    inner class ReportCompletedEvent(base: RequestBase) : ReportEvent(base) {
        override fun processOnMain() {
            reportCompletedRequest(m_request)
        }
    }

    inner class ReportDownloadProgressEvent(base: RequestBase, private val m_data_size: Int) :
            ReportEvent(base) {
        override fun processOnMain() {
            m_request.reportDownloadProgress(m_data_size)
        }
    }

    companion object {
        /**
         * 131072 bytes sizes the pooled buffers and the streaming POST buffer, and sets the
         * download progress step.
         */
        private const val BUFFER_SIZE = 131072
    }

    init {
        // One shared client, from which startRequest derives a client for each call whenever
        // timeouts are set.
        m_client = OkHttpClient.Builder().build()

        //////////////////////////////////////////////////////////////////////////////
        // response buffer
        //////////////////////////////////////////////////////////////////////////////
        m_free_buffers = LinkedList<Buffer>()
        m_report_events = ArrayList<ReportEvent>()
    }
}
