/*
 * Adapts one target object that each method casts either to a video sink (l_2) or to a zzpg
 * measurement owner. The video sink methods reach into the sink's frame release control (f), its
 * buffer tracker and its decoded-position queue (b). resetPlayback clears timing state and cuts
 * each queue down to its newest entry, and updatePosition feeds in new stream positions.
 * enqueueSample instead collects samples into a batch until a config limit on size or total
 * duration is reached. accumulatedDuration is shared by both roles: the sink methods read it as
 * the stream start position, and enqueueSample uses it as the running sample total.
 */
package app.media;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.Surface;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzhs;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzpg;

import app.collect.FixedList;
import app.collect.ListBuilder;
import app.collect.ListCursor;
import app.collect.PackedList;
import app.tasks.VideoSinkTask;
import app.util.TimedQueue;

import java.util.ArrayList;
import java.util.List;

public final class VideoSinkAdapter {

    // Marks a time that has not been set.
    private static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Stored as Object, so a method whose cast does not match the object passed at construction
     * throws ClassCastException.
     */
    public final Object target;
    public Object trackList;
    /**
     * Starts as TIME_UNSET in the sink constructor and at 0 in the zzpg constructor, and
     * resetPlayback sets it back to TIME_UNSET. updatePosition reads it as the start key for new
     * positions, and enqueueSample adds each accepted sample's zzcn() to it.
     */
    public long accumulatedDuration;
    public Object queuedItems;
    public Object bufferedItems;

    /**
     * Measurement-side constructor: leaves accumulatedDuration at 0 and both item lists null, and
     * enqueueSample creates the lists on first use.
     */
    public VideoSinkAdapter(zzpg target) {
        this.target = target;
    }

    /**
     * Always unsets accumulatedDuration, but changes sink state only when the sink's k equals 1.
     * shouldReset additionally zeroes the release helper's counters, unsets its timestamps and
     * calls d(1) before the queues are trimmed.
     */
    public void resetPlayback(boolean shouldReset) {
        accumulatedDuration = TIME_UNSET;
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) target;
        io.bidmachine.media3.exoplayer.video.c_2 frameReleaseControl = videoSink.f;
        TimedQueue decodedPositionUs = videoSink.b;

        if (videoSink.k == 1) {
            if (shouldReset) {
                frameReleaseControl.a.b.m = 0L;
                frameReleaseControl.a.b.p = -1L;
                frameReleaseControl.a.b.n = -1L;
                frameReleaseControl.a.h = TIME_UNSET;
                frameReleaseControl.a.f = TIME_UNSET;
                frameReleaseControl.a.d(1);
                frameReleaseControl.a.i = TIME_UNSET;
            }

            io.bidmachine.media3.exoplayer.video.s_2 bufferTracker = frameReleaseControl.c;
            TimedQueue virtualBufferTimeUs = bufferTracker.d;
            io.bidmachine.media3.common.util.m_2 virtualBufferSizeCounter = bufferTracker.f;
            virtualBufferSizeCounter.c = 0;
            virtualBufferSizeCounter.d = 0;
            bufferTracker.g = TIME_UNSET;
            TimedQueue sampleStreamBufferDurationAfterRendererUs = bufferTracker.e;

            // Drops all but the newest buffered duration and re-adds it under key 0, so it applies
            // from the stream start. For example, entries a, b and c leave only c, stored at key
            // 0; an empty queue is left as it is.
            if (sampleStreamBufferDurationAfterRendererUs.size() > 0) {
                io.bidmachine.media3.common.util.a_2.c(sampleStreamBufferDurationAfterRendererUs.size() > 0);

                while (sampleStreamBufferDurationAfterRendererUs.size() > 1) {
                    sampleStreamBufferDurationAfterRendererUs.pollFirst();
                }
                Object last = sampleStreamBufferDurationAfterRendererUs.pollFirst();
                last.getClass();
                sampleStreamBufferDurationAfterRendererUs.add(0L, (Long) last);
            }

            // Applies the same trim to the virtual buffer times: only the last entry survives,
            // re-keyed to 0.
            if (virtualBufferTimeUs.size() > 0) {
                io.bidmachine.media3.common.util.a_2.c(virtualBufferTimeUs.size() > 0);

                while (virtualBufferTimeUs.size() > 1) {
                    virtualBufferTimeUs.pollFirst();
                }
                Object last = virtualBufferTimeUs.pollFirst();
                last.getClass();
                virtualBufferTimeUs.add(0L, (io.bidmachine.media3.common.a1_2) last);
            }
            frameReleaseControl.d.clear();

            // Keeps only the last decoded position and hands it back to frame release control,
            // together with the buffer duration that updatePosition stored in m. When the queue is
            // empty this step is skipped.
            while (decodedPositionUs.size() > 1) {
                decodedPositionUs.pollFirst();
            }
            if (decodedPositionUs.size() == 1) {
                Long lastObj = (Long) decodedPositionUs.pollFirst();
                lastObj.getClass();
                frameReleaseControl.a(lastObj, videoSink.m);
            }

            // Unsets l, then posts a VideoSinkTask on handler i, which initializeRenderer assigns.
            videoSink.l = TIME_UNSET;
            io.bidmachine.media3.common.util.r_2 handler = videoSink.i;
            io.bidmachine.media3.common.util.a_2.j(handler);
            handler.c(new VideoSinkTask(videoSink));
        }
    }

    /**
     * Requires sink state k to be 0. It picks the format's B value, falling back to f_2.h when B
     * is null or fails d(), and also when its c field is 7 on an SDK level below 34. It then binds
     * a new handler to the calling thread's looper and calls the sink's c.a(); a y0_2 thrown there
     * is wrapped in v_2 together with the format.
     */
    public boolean initializeRenderer(io.bidmachine.media3.common.n_2 sourceFormat) {
        try {
            io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
            io.bidmachine.media3.common.util.a_2.i(videoSink.k == 0);
            io.bidmachine.media3.common.f_2 drmInitData = sourceFormat.B;
            if (drmInitData == null || !drmInitData.d()) {
                drmInitData = io.bidmachine.media3.common.f_2.h;
            }

            if (drmInitData.c == 7) {
                int sdkLevel = io.bidmachine.media3.common.util.t_2.a;
                if (sdkLevel < 34) {
                    drmInitData = io.bidmachine.media3.common.f_2.h;
                }
            }

            io.bidmachine.media3.common.n_2 updatedFormat = sourceFormat;

            io.bidmachine.media3.common.util.p_2 handlerFactory = videoSink.g;

            // Returns null on a thread without a Looper, so this method must run on a looper
            // thread; the handler created below belongs to that thread.
            Looper looper = Looper.myLooper();
            io.bidmachine.media3.common.util.a_2.j(looper);

            videoSink.i = handlerFactory.a(looper, null);

            try {
                // Lets the checked exception be caught although the call below does not declare it.
                if (false) {
                    throw (io.bidmachine.media3.common.y0_2) null;
                }
                videoSink.c.a();
            } catch (io.bidmachine.media3.common.y0_2 exception) {
                throw new io.bidmachine.media3.exoplayer.video.v_2(exception, updatedFormat);
            }
            throw null;

        } catch (Throwable t) {
            // Passes any throwable, checked or not, out unchanged without declaring it.
            throw rethrowUnchecked(t);
        }
    }

    public void onBufferEnd() {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        long publishedPlaybackWindowMicros = accumulatedDuration;

        if (videoSink.l >= publishedPlaybackWindowMicros) {
            long lastBufferedPositionUs = videoSink.f.c.g;
        }
    }

    /**
     * Changes the release-time helper only when the mode differs and then calls d(true) on it, so
     * setting the same mode again does nothing.
     */
    public void setScalingMode(int scalingMode) {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        io.bidmachine.media3.exoplayer.video.r_2 videoFrameReleaseTimeHelper = videoSink.f.a.b;
        if (videoFrameReleaseTimeHelper.j != scalingMode) {
            videoFrameReleaseTimeHelper.j = scalingMode;
            videoFrameReleaseTimeHelper.d(true);
        }
    }

    /**
     * Replaces the stored surface/size pair when there is none yet or when either part differs by
     * equals(); the same surface and size again leave j untouched.
     */
    public void setOutputSurface(Surface surface, io.bidmachine.media3.common.util.o_2 size) {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        Pair<Surface, io.bidmachine.media3.common.util.o_2> currentSurfaceAndSize = videoSink.j;

        if (currentSurfaceAndSize == null || !((Surface) currentSurfaceAndSize.first).equals(surface) || !((io.bidmachine.media3.common.util.o_2) videoSink.j.second).equals(size)) {
            Pair<Surface, io.bidmachine.media3.common.util.o_2> surfaceAndSize = Pair.create(surface, size);
            videoSink.j = surfaceAndSize;
            int width = size.a;
        }
    }

    /**
     * Forwards the speed unchanged to the g method of frame release control's a.
     */
    public void setPlaybackSpeed(float speed) {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        videoSink.f.a.g(speed);
    }

    /**
     * Adds positionUs to the decoded-position queue, keyed 0 while accumulatedDuration is unset
     * and one past it otherwise; for example, a start of 5000 gives key 5001. bufferDurationUs is
     * stored in m, which resetPlayback later reuses, and is also passed straight to frame release
     * control.
     */
    public void updatePosition(long positionUs, long bufferDurationUs) {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        TimedQueue decodedStreamPositionUs = videoSink.b;
        long streamStartPositionUs = accumulatedDuration;

        if (streamStartPositionUs == TIME_UNSET) {
            decodedStreamPositionUs.add(0L, positionUs);
        } else {
            decodedStreamPositionUs.add(streamStartPositionUs + 1L, positionUs);
        }

        videoSink.m = bufferDurationUs;
        io.bidmachine.media3.exoplayer.video.c_2 frameReleaseControl = videoSink.f;
        frameReleaseControl.a(0L, bufferDurationUs);
    }

    public void setListener(io.bidmachine.media3.exoplayer.video.n_2 listener) {
        io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
        videoSink.f.i = listener;
    }

    /**
     * Does nothing when the new list equals the current trackList. Otherwise it rebuilds trackList
     * as the given entries followed by the sink's e entries.
     */
    public void setTrackList(List list) {
        if (!((PackedList) trackList).equals(list)) {
            io.bidmachine.media3.exoplayer.video.l_2 videoSink = (io.bidmachine.media3.exoplayer.video.l_2) this.target;
            videoSink.c.getClass();

            ListBuilder builder = new ListBuilder(4);

            builder.addAll(list);
            builder.addAll(videoSink.e);
            trackList = builder.build();

            io.bidmachine.media3.common.n_2 format = (io.bidmachine.media3.common.n_2) bufferedItems;

            if (format != null) {
                io.bidmachine.media3.common.m_2 formatBuilder = format.a();
                io.bidmachine.media3.common.f_2 drmInitData = format.B;
                if (drmInitData == null || !drmInitData.d()) {
                    drmInitData = io.bidmachine.media3.common.f_2.h;
                }
                formatBuilder.A = drmInitData;
                formatBuilder.a();

                io.bidmachine.media3.common.util.a_2.j(null);
                throw null;
            }
        }
    }

    /**
     * Adds a sample to the current batch and returns true only if there is still room for more. A
     * sample joins only when the batch is empty or when its zzf() matches the first queued
     * sample's zzf() after integer division by 1000, 60 and 60. For example, 7,200,000 and
     * 10,799,999 both give 2 and share a batch, while 10,800,000 gives 3 and is rejected.
     */
    public boolean enqueueSample(long timeUs, zzhs sample) {
        Preconditions.checkNotNull(sample);

        if ((ArrayList) queuedItems == null) {
            queuedItems = new ArrayList();
        }

        if ((ArrayList) bufferedItems == null) {
            bufferedItems = new ArrayList();
        }

        if (((ArrayList) queuedItems).isEmpty() || ((zzhs) ((ArrayList) queuedItems).get(0)).zzf() / 1000 / 60 / 60 == sample.zzf() / 1000 / 60 / 60) {
            // The new total is checked against the zzfy.j limit, floored at 0; reaching it rejects
            // the sample and leaves all state unchanged. When the e1 flag is on, the first sample
            // of a batch skips this check, so a batch always takes at least one sample.
            long duration = accumulatedDuration + sample.zzcn();
            zzpg adapter = (zzpg) target;

            if (adapter.c0().p0(null, zzfy.e1)) {
                if (!((ArrayList) queuedItems).isEmpty()) {
                    adapter.c0();
                    if (duration >= Math.max(0, ((Integer) zzfy.j.a(null)).intValue())) {
                        return false;
                    }
                }
            } else {
                adapter.c0();
                if (duration >= Math.max(0, ((Integer) zzfy.j.a(null)).intValue())) {
                    return false;
                }
            }

            // Commits the sample; the two lists grow together, so index i of each refers to the
            // same sample.
            accumulatedDuration = duration;
            ((ArrayList) queuedItems).add(sample);
            ((ArrayList) bufferedItems).add(timeUs);

            // Returns false once the batch reaches the zzfy.k limit, floored at 1. The sample has
            // still been stored; false only tells the caller the batch is full.
            int size = ((ArrayList) queuedItems).size();
            adapter.c0();
            if (size >= Math.max(1, ((Integer) zzfy.k.a(null)).intValue())) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Sink-side constructor: trackList starts empty, accumulatedDuration unset, and queuedItems
     * holds the sink class's shared o value.
     */
    public VideoSinkAdapter(io.bidmachine.media3.exoplayer.video.l_2 videoSink, Context context) {
        super();

        this.target = videoSink;

        io.bidmachine.media3.common.util.t_2.I(context);

        ListCursor cursor = FixedList.EMPTY_CURSOR;
        trackList = PackedList.EMPTY;

        accumulatedDuration = TIME_UNSET;

        queuedItems = io.bidmachine.media3.exoplayer.video.l_2.o;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
