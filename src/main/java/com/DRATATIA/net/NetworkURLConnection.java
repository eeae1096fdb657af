/*
 * Runs HTTP requests as state machines: four worker threads do the blocking steps (connecting,
 * writing, reading), and the thread that calls process() does the reporting and reads the source
 * stream. Tasks move between two locked lists. start() puts a task on the background list, and a
 * worker calls processBackground() until it returns true, then moves the task to the foreground
 * list. process() calls processMain() on each foreground task, then releases finished ones, queues
 * unfinished ones for the workers again, or keeps them for the next call. Response data collects
 * in a 128 KiB buffer per task and is reported in chunks, and release() stops the workers and
 * releases every queued task.
 */
package com.DRATATIA.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NetworkURLConnection extends NetworkBase
{
    /**
     * Size of each task's read buffer and of NetworkStreamTask's outgoing buffer and chunk length:
     * 128 * 1024 = 131072 bytes.
     */
    private final int BUFFER_SIZE = 128 * 1024;
    private final int THREADS_POOL = 4;
    
    /**
     * Set by release(); workers check it after waking from wait() and between background steps.
     */
    private boolean m_stop = false;
    private HttpWorkerThread[] m_threads = new HttpWorkerThread[THREADS_POOL];
    
    /**
     * Tasks waiting for a worker; this list is also the monitor that workers wait on and that
     * start() and process() notify.
     */
    private List<NetworkTaskBase> m_to_bg_tasks = new ArrayList<>();
    /**
     * Tasks whose background phase has ended, waiting to be drained by process().
     */
    private List<NetworkTaskBase> m_to_fg_tasks = new ArrayList<>();
            
    public class HttpWorkerThread extends Thread
    {
        public HttpWorkerThread()
        {
            setName("GHLHttpWorker");
        }
        @Override
        public void run()
        {
            try
            {
                while (!m_stop)
                {
                    NetworkTaskBase task = null;
                    // Blocks until a task is queued; release() interrupts the wait, and the
                    // resulting InterruptedException ends the thread through the outer catch.
                    synchronized (m_to_bg_tasks)
                    {
                        while (m_to_bg_tasks.isEmpty())
                        {
                            m_to_bg_tasks.wait();
                            if (m_stop)
                                return;
                        }
                        task = m_to_bg_tasks.remove(0);
                    }
                    boolean back = true;
                    // Keeps driving the same task while processBackground() returns false, so
                    // steps such as connect, write and partial reads run back to back without a
                    // trip to the main thread; a true result parks it on the foreground list and
                    // ends this loop.
                    while (task != null)
                    {
                        back = task.processBackground();
                        if (back)
                        {
                            synchronized (m_to_fg_tasks)
                            {
                                m_to_fg_tasks.add(task);
                                task = null;
                            }
                        }
                        else
                            if (m_stop)
                            {
                                // On shutdown the task in hand is parked on the foreground list
                                // before the thread exits.
                                synchronized (m_to_fg_tasks)
                                {
                                    m_to_fg_tasks.add(task);
                                    return;
                                }
                            }
                    }
                }
            }
            catch(InterruptedException ex)
            {
            }
        }
    }
    
    public NetworkURLConnection()
    {
        // Workers start at once and wait until start() queues a task.
        for (int i = 0; i < m_threads.length; ++i)
        {
            m_threads[i] = new HttpWorkerThread();
            m_threads[i].start();
        }
    }
    
    public void configureConnection(HttpURLConnection connection)
    {
        // Timeouts are in seconds and converted to milliseconds, e.g. 30 becomes 30000; zero
        // leaves the connection's default.
        if (m_connect_timeout != 0)
            connection.setConnectTimeout((int)m_connect_timeout * 1000);
        if (m_transfer_timeout != 0)
            connection.setReadTimeout((int)m_transfer_timeout * 1000);
    }
    
////////////////////////////////////////////////////////////////////////////////
    
    public class NetworkTaskBase extends NetworkRequest
    {
        /**
         * processBackground moves INIT to CONNECT, then onConnected picks WRITE or START_READ;
         * START_READ leads to READ, and READ to COMPLETE at end of stream. Failures set ERROR, and
         * isComplete treats COMPLETE and ERROR as final.
         */
        public final int S_INIT = 0;
        public final int S_CONNECT = 1;
        public final int S_WRITE = 2;
        public final int S_START_READ = 3;
        public final int S_READ = 4;
        public final int S_COMPLETE = 5;
        public final int S_ERROR = 6;
        
        public HttpURLConnection m_connection = null;
        public int m_buffer_size = 0;
        /**
         * Received body bytes; m_buffer_size is the fill level, and each read appends after it.
         */
        public byte[] m_buffer = new byte[BUFFER_SIZE];
        
        /**
         * Set on the worker once the status and headers are read; processMain clears it after
         * reporting them once.
         */
        public boolean m_response_received = false;
        private int m_response_code = 0;
        private List<Header> m_recived_headers;
        
        public int m_state = S_INIT;
        
        public NetworkTaskBase(String url, long timeout)
        {
            super(url, timeout);
        }
        
        /**
         * Runs on the worker before request headers are set; false sends the task straight to the
         * foreground with the state the hook left.
         */
        public boolean configureStream()
        {
            return true;
        }
        
        /**
         * Its result is the CONNECT step's result: true hands the task to the foreground, false
         * keeps it on the worker; subclasses set the next state here.
         */
        public boolean onConnected()
        {
            return true;
        }
        
        /**
         * Called by processMain on the foreground in state S_WRITE; false keeps the task on the
         * foreground list.
         */
        public boolean processReadStream()
        {
                return true;
        }
        
        /**
         * Called on the worker in state S_WRITE with the connection's output stream; its result
         * decides the hand-off just as processBackground's does.
         */
        public boolean processWriteStream(OutputStream out)
        {
            return true;
        }
        
///////////////////////////////////////////////////////////////////////
        public void disconnect()
        {
            if (m_connection != null)
            {
                try
                {
                    m_connection.disconnect();
                }
                catch (Exception ex)
                {
                }
            }
        }
        public boolean doRead()
        {
            boolean full_buffer = false;
            // A code of 0 means no response has been read yet; codes of 400 and above, e.g. 404,
            // take the body from the error stream instead.
            boolean input = m_response_code == 0 || m_response_code < 400;

            try
            {
                InputStream in = input ? m_connection.getInputStream() : m_connection.getErrorStream();
                // Requests only the free space, e.g. with 100000 bytes buffered at most 31072 more
                // are read.
                int read = in.read(m_buffer, m_buffer_size, BUFFER_SIZE - m_buffer_size);
                // End of stream completes the task, and true sends it to the foreground so the
                // bytes still buffered get flushed.
                if (read == -1)
                {
                    m_state = S_COMPLETE;
                    disconnect();
                    return true;
                }
                m_buffer_size += read;
                full_buffer = (m_buffer_size >= BUFFER_SIZE);
            }
            catch(Exception ex)
            {
                m_state = S_ERROR;
                setError("read", ex);
                disconnect();
                return true;
            }
            // True only when the buffer is full, so the worker keeps reading after partial reads
            // and hands over once per 131072 bytes or at the end.
            return full_buffer;
        }
        
        public void flushData()
        {
            // Does nothing on an empty buffer; afterwards the whole buffer is free for the
            // worker's next read.
            if (m_buffer_size != 0)
            {
                reportData(m_buffer, m_buffer_size);
                m_buffer_size = 0;
            }
        }
        
////////////////////////////////////////////////////////
        
        public boolean isComplete()
        {
            return m_state == S_COMPLETE || m_state == S_ERROR;
        }
                
        /**
         * One state step on a worker thread: true hands the task to the foreground, false makes
         * the worker call again at once. Any exception, including one from a subclass hook,
         * becomes S_ERROR and hands the task over.
         */
        public boolean processBackground()
        {
            try
            {                
                if (m_state == S_INIT)
                {
                    m_connection = (HttpURLConnection)(new URL(m_url)).openConnection();
                    m_connection.setInstanceFollowRedirects(true);
                    configureConnection(m_connection);
                    
                    // The subclasses set S_ERROR before returning false, so the task goes to the
                    // foreground to be reported.
                    if (!configureStream())
                        return true;
                    
                    for (Header h : m_headers)
                        m_connection.setRequestProperty(h.key, h.value);
                    
                    m_state = S_CONNECT;
                    return false;
                }
                else if (m_state == S_CONNECT)
                {
                    m_connection.connect();
                    return onConnected();
                }
                else if (m_state == S_WRITE)
                    return processWriteStream(m_connection.getOutputStream());
                else if (m_state == S_START_READ)
                {
                    m_response_code = m_connection.getResponseCode();
                    m_recived_headers = new ArrayList<>();
                    // Walks header fields by index until a null value marks the end; entries with
                    // a null key are skipped.
                    for (int i = 0;;++i)
                    {
                        String key = m_connection.getHeaderFieldKey(i);
                        String value = m_connection.getHeaderField(i);
                        if (value == null)
                            break;
                        if (key != null)
                            m_recived_headers.add(new Header(key, value));
                    }
                    m_response_received = true;
                    m_state = S_READ;
                    // Goes to the foreground so the status and headers are reported before any
                    // body data.
                    return true;
                }
                else if (m_state == S_READ)
                {
                    // A partial buffer falls through to return false, and the worker reads again.
                    if (doRead())
                        return true;
                }
                else if (m_state == S_ERROR)
                    return true;
            }
            catch (Exception ex)
            {
                m_state = S_ERROR;
                setError("bg", ex);
                return true;
            }
            return false;
        }
        
        /**
         * Runs on the thread calling process(). True lets process() release a finished task or
         * send it back to the workers; false keeps it on the foreground list for the next call,
         * which also happens for states not listed, such as S_CONNECT.
         */
        public boolean processMain()
        {
            if (m_response_received)
            {
                reportResponse(m_response_code);
                for(Header h : m_recived_headers)
                    reportHeader(h.key, h.value);
                m_response_received = false;
            }
            
            switch(m_state)
            {
                // Nothing to report, so the task returns to the workers.
                case S_INIT:
                case S_START_READ:
                    return true;
                    
                // Only the streaming task reaches the foreground in this state; an error from
                // reading its source is reported at once, and process() then releases the task.
                case S_WRITE:
                    if (!processReadStream())
                        return false;
                    if (m_state == S_ERROR)
                        reportErrorRequest(this);
                    return true;
                    
                case S_READ:
                    // Hands the filled buffer on and sends the task back to keep reading.
                    flushData();
                    return true;
                    
                case S_COMPLETE:
                    // The last bytes are flushed before completion is reported.
                    flushData();
                    reportCompletedRequest(this);
                    return true;
                    
                case S_ERROR:
                    reportErrorRequest(this);
                    return true;
            }
            return false;
        }
        
        @Override
        public boolean start()
        {
            synchronized (m_to_bg_tasks)
            {
                m_to_bg_tasks.add(this);
                // Wakes the waiting workers so that an idle one takes the task.
                m_to_bg_tasks.notifyAll();
            }
            return true;
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
    
    public class NetworkStreamTask extends NetworkTaskBase
    {
        /**
         * Handle of the source stream; 0 once it has been closed.
         */
        private long m_stream = 0;
        /**
         * Next chunk for the request body; a size of 0 marks an exhausted source.
         */
        private byte[] m_out_buffer = new byte[BUFFER_SIZE];
        private int m_out_buffer_size = 0;
        public NetworkStreamTask(String url, long timeout, long stream)
        {
            super(url, timeout);
            m_stream = stream;
        }
        
        @Override
        public boolean configureStream()
        {
            if (!super.configureStream())
                return false;
            
            try
            {
                m_connection.setDoOutput(true);
                // Chunked mode sends the body in pieces of up to BUFFER_SIZE without knowing its
                // total length.
                m_connection.setChunkedStreamingMode(BUFFER_SIZE);
            }
            catch(Exception ex)
            {
                m_state = S_ERROR;
                setError("out", ex);
                return false;
            }
            return true;
        }
        
        @Override
        public boolean onConnected()
        {
            // True hands the task to the foreground, where processMain calls processReadStream to
            // fetch the first chunk.
            m_state = S_WRITE;
            return true;
        }
        
        @Override
        public boolean processReadStream()
        {
            try
            {
                // The source is read on the foreground thread and each chunk is written on a
                // worker, so the task alternates between the two once per chunk.
                m_out_buffer_size = readFromStream(m_stream, m_out_buffer, BUFFER_SIZE);
                if (m_out_buffer_size == 0)
                {
                    closeStream(m_stream);
                    m_stream = 0;
                }
                // Set even at the end, so the next worker step sees the empty buffer and finishes
                // the body.
                m_state = S_WRITE;
            }
            catch(Exception ex)
            {
                m_state = S_ERROR;
                setError("read_stream", ex);
                disconnect();
            }
            return true;
        }
        
        @Override
        public boolean processWriteStream(OutputStream out)
        {
            try
            {
                // An empty buffer ends the body; false keeps the task on the worker to read the
                // response.
                if (m_out_buffer_size == 0)
                {
                    out.close();
                    m_state = S_START_READ;
                    return false;
                }
                out.write(m_out_buffer, 0, m_out_buffer_size);
                m_state = S_WRITE;
                // True sends the task back to the foreground for the next chunk.
                return true;
            }
            catch(Exception ex)
            {
                m_state = S_ERROR;
                setError("write", ex);
                disconnect();
                return true;
            }
        }
        
        @Override
        public void release()
        {
            // Closes the source stream before the base release.
            closeStream(m_stream);
            m_stream = 0;
            super.release();
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
    
    public class NetworkTask extends NetworkTaskBase
    {
        /**
         * Request body; null means no body is sent and no output stream is opened.
         */
        public byte[] m_send_data;
        public NetworkTask(String url, long timeout, byte send_data[])
        {
            super(url, timeout);
            m_send_data = send_data;
        }

        @Override
        public boolean configureStream()
        {
            if (m_send_data != null)
            {
                try
                {
                    m_connection.setDoOutput(true);
                    // Fixed-length mode declares the body size up front, e.g. 512 bytes for a
                    // 512-byte array.
                    m_connection.setFixedLengthStreamingMode(m_send_data.length);
                }
                catch(Exception ex)
                {
                    m_state = S_ERROR;
                    setError("configureStream", ex);
                    return false;
                }
            }
            return true;
        }
        
        @Override
        public boolean onConnected()
        {
            // Both branches return false, so the write, status and headers all run on one worker
            // without a foreground step.
            if (m_send_data != null)
                m_state = S_WRITE;
            else
                m_state = S_START_READ;
            return false;
        }

        public boolean processWriteStream(OutputStream out)
        {
            try
            {
                // Writes the whole body in one call; the false result keeps the task on the worker
                // for the response.
                out.write(m_send_data);
                out.close();
                m_state = S_START_READ;
            }
            catch(Exception ex)
            {
                m_state = S_ERROR;
                setError("write", ex);
                disconnect();
                return true;
            }
            return false;
        }
    }
    
////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public NetworkRequest httpGET(String url, long stream)
    {
        // With no body the task goes from connect straight to the response; the second argument
        // becomes the task's timeout.
        return new NetworkTask(url, stream, null);
    }
    
    @Override
    public NetworkRequest httpPOST(String url, long stream, byte[] body)
    {
        return new NetworkTask(url, stream, body);
    }
    
    @Override
    public NetworkRequest httpPOSTStream(String url, long timeout_sec, long stream_in)
    {
        // Builds a NetworkStreamTask, whose body is read chunk by chunk from stream_in.
        return new NetworkStreamTask(url, timeout_sec, stream_in);
    }

    @Override
    public void process()
    {
        ArrayList<NetworkTaskBase> back = null;
        back = new ArrayList<>();
        synchronized(m_to_fg_tasks)
        {
            // Copies and clears the list under its lock, so processMain and reporting run without
            // holding it and workers can keep adding tasks.
            for (NetworkTaskBase t : m_to_fg_tasks)
                back.add(t);
            m_to_fg_tasks.clear();
        }
        
        for (NetworkTaskBase t : back)
        {
            // Unfinished tasks go back to the workers, and each one that is added wakes them.
            if (t.processMain())
            {
                if (t.isComplete())
                    t.release();
                else
                {
                    synchronized(m_to_bg_tasks)
                    {
                        m_to_bg_tasks.add(t);
                        m_to_bg_tasks.notifyAll();
                    }
                }
            }
            else
            {
                // Added after the copy was taken, so the task is retried on the next process()
                // call rather than this one.
                synchronized(m_to_fg_tasks)
                {
                    m_to_fg_tasks.add(t);
                }
            }
        }
        super.process();
    }
    
    @Override
    public void release()
    {
        // Workers see the flag after being interrupted out of wait() or after their current step.
        m_stop = true;
        for (int i = 0; i < m_threads.length; ++i)
        {
            m_threads[i].interrupt();
        }
        
        synchronized(m_to_fg_tasks)
        {
            // Releases tasks still queued in either list; a task held by a worker at this moment
            // is in neither.
            for (NetworkTaskBase t : m_to_fg_tasks)
                t.release();
            m_to_fg_tasks.clear();
        }
        
        synchronized(m_to_bg_tasks)
        {
            for (NetworkTaskBase t : m_to_bg_tasks)
                t.release();
            m_to_bg_tasks.clear();
        }
        super.release();
    }
}
