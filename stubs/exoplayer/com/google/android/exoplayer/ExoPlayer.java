// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;
    private DataSource dataSource;
    private Thread thread;

    /**
     * ExoPlayer notifies listeners only when the flag changes, and it reports the commit later,
     * once its playback thread has applied it; this stub notifies every listener at once on every
     * call.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
            listener.onPlayWhenReadyCommitted();
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(TrackRenderer... renderers) {
        final ExtractorSampleSource source = ((MediaCodecAudioTrackRenderer) renderers[0]).source;
        dataSource = source.dataSource;
        thread = new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                load(source);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    // Reads the stream to its end, dropping the bytes.
    private void load(ExtractorSampleSource source) {
        try {
            post(STATE_PREPARING, null);
            post(STATE_BUFFERING, null);
            source.dataSource.open(new DataSpec(source.uri));
            byte[] buffer = new byte[4096];
            for (int n = 0; !stopped && source.dataSource.read(buffer, 0, buffer.length) != -1; n++) {
                if (n == 0) {
                    post(STATE_READY, null);
                }
            }
            post(STATE_ENDED, null);
        } catch (Exception e) {
            post(0, new ExoPlaybackException(e));
        } finally {
            try {
                source.dataSource.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void post(final int newState, final ExoPlaybackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                if (error != null) {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    return;
                }
                state = newState;
                for (Listener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, newState);
                }
            }
        });
    }

    /**
     * The stopped flag is never cleared, so all later events are dropped and no STATE_IDLE is
     * reported; ExoPlayer returns to STATE_IDLE and can be prepared again.
     */
    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
            try {
                dataSource.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void release() {
        stop();
    }

    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
        if (messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }
}
