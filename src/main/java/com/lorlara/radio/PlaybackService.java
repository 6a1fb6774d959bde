/*
 * Runs radio streaming as an Android service driven by start intents from RadioController.
 * onStartCommand dispatches play, stop, pause and shutdown. play() builds an ExoPlayer with an ICY
 * data source, takes wake, wifi and audio-focus locks and registers for noisy-audio broadcasts;
 * releaseResources gives them back. State leaves the service two ways: as local broadcasts picked
 * up by RadioController, and as the MediaSessionCompat playback state. A player error keeps the
 * connectivity monitor listening and sets resumeOnNetwork, so NetworkStateListener can restart the
 * last stream saved under stream_uri.
 */
package com.lorlara.radio;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.util.Util;
import com.lorlara.app.RadioApplication;
import com.lorlara.domain.Song;
import com.lorlara.network.ConnectivityMonitor;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.radio.icy.IcyDataSourceFactory;
import com.lorlara.radio.icy.IcyMetadataListener;

import java.util.Objects;

public class PlaybackService extends Service {
    /**
     * Pairs each state sent to RadioController with the media session state code and the transport
     * actions allowed in it; PLAYING, for example, allows stop and pause but not play. As an enum
     * it is Serializable, which lets it travel as an intent extra.
     */
    public enum PlaybackState {
        NONE(PlaybackStateCompat.STATE_NONE, 0L),
        STOPPED(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.ACTION_PLAY),
        BUFFERING(PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.ACTION_PLAY),
        PLAYING(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE),
        PAUSED(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY);

        public final int state;
        public final long actions;

        PlaybackState(int state, long actions) {
            this.state = state;
            this.actions = actions;
        }
    }

    /**
     * Tag for the media session: the fully qualified class name.
     */
    private static final String sessionTag = PlaybackService.class.getName();

    // ------------------------------------------ [fields] ---------------------------------------

    protected PlaybackNotifier notifier;
    protected PrefStorage settings;
    private AudioFocusListener audioFocusListener = new AudioFocusListener();
    private final MediaIntentReceiver mediaIntentReceiver = new MediaIntentReceiver();
    private final MetadataListener metadataListener = new MetadataListener();
    private MediaCodecAudioTrackRenderer audioRenderer;
    private ExoPlayer player;
    private MediaSessionCompat mediaSession;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private ConnectivityMonitor networkMonitor;
    /**
     * Set only by onPlayerError. It is cleared by play() and by every player state change, and
     * NetworkStateListener restarts playback only while it is true.
     */
    private boolean resumeOnNetwork;

    // The uri of the most recently opened stream.
    private Uri streamUri;

    // ---------------------------------- [lifecycle] ------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        final RadioApplication app = (RadioApplication) getApplicationContext();
        // Fills settings and notifier, which play() and resumeLastStream() read, before any
        // command can arrive.
        app.getActivityInjector().inject(this);

        // Naming MediaIntentReceiver as the media button component lets button presses reach it as
        // broadcasts.
        mediaSession = new MediaSessionCompat(this, sessionTag, new ComponentName(this,
            MediaIntentReceiver.class), null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mediaSession.setCallback(new MediaSessionCallback());
        networkMonitor = new ConnectivityMonitor(this, new NetworkStateListener());

        // Runs after the session exists because updateStatus also sets the session's playback
        // state.
        updateStatus(PlaybackState.NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android passes a null intent when it restarts a START_STICKY service after killing it,
        // so the saved stream is resumed.
        if (intent == null) {
            // Resume last stream
            resumeLastStream();
        } else {
            // The action strings match those built by RadioController's intent factories; an
            // unknown action does nothing.
            switch (intent.getAction()) {
                case "ACTION_PLAY":
                    Uri uri = intent.getData();
                    if (uri != null) {
                        play(uri);
                    } else {
                        // Resume last stream
                        resumeLastStream();
                    }
                    break;

                case "ACTION_STOP":
                    stopPlayback(false);
                    break;

                case "ACTION_PAUSE":
                    pause();
                    break;

                case "ACTION_SHUTDOWN":
                    shutdown();
                    break;
            }
        }

        // Restart the service if it gets killed.
        return START_STICKY;
    }

    // --------------------------------- [local broadcast] ---------------------------------------

    private void updateStatus(PlaybackState state) {
        // RadioController's StatusReceiver turns this into onPlaybackStateChanged for its
        // listeners.
        Intent intent = new Intent("ACTION_UPDATE_STATUS");
        intent.putExtra("EXTRA_STATUS", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Position is fixed at 0 and speed at 1.0; only the state and the allowed actions vary.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
            .setState(state.state, 0L, 1.0f)
            .setActions(state.actions)
            .build());
    }

    private void notifyNetworkError() {
        Intent intent = new Intent("ACTION_NOTIFY_NETWORK_ERROR");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ----------------------------------- [playback lifecycle] ----------------------------------

    // ----------------------------------------- [resume] ---------------------------------------

    private void resumeLastStream() {
        // Reads the uri saved by play(). With nothing saved this does nothing, so a restart before
        // the first play stays idle.
        final String savedUri = settings.get("stream_uri", String.class, null);

        if (savedUri != null) {
            play(Uri.parse(savedUri));
        }
    }

    // ------------------------------------------ [play] ----------------------------------------

    private void play(Uri uri) {
        // Checkpoint: immediately fail if we're not connected.
        if (!networkMonitor.isConnected()) {
            // Returns before any state changes, so a pending resumeOnNetwork flag stays as it was.
            notifyNetworkError();
            return;
        }

        // Wait for connectivity if necessary until we've resumed or are explicitly stopped.
        networkMonitor.setListening(true);
        // An explicit play cancels any resume queued by an earlier error.
        resumeOnNetwork = false;

        notifier.startForeground(this, mediaSession.getSessionToken());

        // Resume without rebuffering when the same stream is still loaded.
        if (Objects.equals(streamUri, uri) && player != null) {
            // releaseResources clears streamUri, so this fast path applies only after pause(),
            // which keeps the player. After a stop, the same uri is buffered again from scratch.
            player.setPlayWhenReady(true);
            return;
        }

        // Reset everything necessary to stream audio. We'll start from scratch.
        releaseResources();
        // releaseResources has already sent STOPPED if a player existed, so listeners see STOPPED
        // and then BUFFERING.
        updateStatus(PlaybackState.BUFFERING);

        streamUri = uri;
        // Saved for resumeLastStream, which restarts, media session play, regained focus and
        // network recovery all use.
        settings.put("stream_uri", uri.toString());

        // Keep the CPU and wifi awake while streaming.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NovaRadio");
        // The previous locks were released just above, so at most one of each is held.
        wakeLock.acquire();

        wifiLock = ((WifiManager) getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, "NovaRadio");
        wifiLock.acquire();

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
            .requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Pause when audio becomes noisy.
        mediaIntentReceiver.register(this);

        // Activate the media session.
        mediaSession.setActive(true);

        // One renderer slot, filled by the single audio renderer passed to prepare.
        player = ExoPlayer.Factory.newInstance(1);
        player.setPlayWhenReady(true);
        player.addListener(new PlayerListener());

        // The allocator hands out 65536-byte segments. With the 16777216-byte buffer limit below,
        // at most 256 of them are held.
        DefaultAllocator allocator = new DefaultAllocator(65536);
        // Create the data source factory.
        IcyDataSourceFactory icyDataSourceFactory = new IcyDataSourceFactory(
            Util.getUserAgent(this, "NovaRadio"),
            metadataListener);

        ExtractorSampleSource stream = new ExtractorSampleSource(uri, icyDataSourceFactory, allocator, 16777216);

        audioRenderer = new MediaCodecAudioTrackRenderer(stream, MediaCodecSelector.DEFAULT);


        // Get set, go!
        player.prepare(new TrackRenderer[]{audioRenderer});
    }

    // ---------------------------------- [playback control] -------------------------------------

    private void pause() {
        if (player != null) {
            // The player and its buffer are kept, so play() with the same uri resumes through the
            // fast path.
            player.setPlayWhenReady(false);
        }
        // false leaves the notification showing while the service leaves the foreground.
        stopForeground(false);
    }

    private void stopPlayback(boolean keepNetworkListening) {
        teardown(keepNetworkListening, false);
    }

    /**
     * Shared by stop, focus loss, stream end, errors and shutdown. It deactivates the session
     * before freeing the player and locks.
     */
    private void teardown(boolean keepNetworkListening, boolean keepNotification) {
        // Keep listening for connectivity after a network error so playback can resume.
        if (!keepNetworkListening) {
            // Only onPlayerError passes true; every other caller stops the monitor.
            networkMonitor.setListening(false);
        }

        stopForeground(keepNotification);
        mediaSession.setActive(false);
        releaseResources();
    }

    // ----------------------------------- [resource cleanup] ------------------------------------

    private void shutdown() {
        // After teardown the status is set to NONE, overriding the STOPPED sent by
        // releaseResources, before the service stops itself.
        teardown(false, true);
        updateStatus(PlaybackState.NONE);
        stopSelf();
    }

    private void releaseResources() {
        // Cleared even when no player exists, which turns off play()'s same-uri fast path.
        streamUri = null;

        if (player != null) {
            // STOPPED is sent only when a player existed, so a repeated call sends nothing.
            updateStatus(PlaybackState.STOPPED);
            player.stop();
            player.release();
            player = null;

            // Give up audio focus.
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                .abandonAudioFocus(audioFocusListener);

            // Stop listening for noisy-audio broadcasts.
            mediaIntentReceiver.unregister(this);
        }

        // Release the wifi lock.
        if (wifiLock != null) {
            // Locks are nulled after release so a second call skips them.
            wifiLock.release();
            wifiLock = null;
        }

        // Release the wake lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    // -------------------------------------- [audio focus] --------------------------------------

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // After a stop the player is gone, so regaining focus starts the saved stream
                    // again.
                    if (player == null) {
                        // Start from scratch.
                        resumeLastStream();
                    } else {
                        // Restore full volume.
                        player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Permanent loss also stops the network monitor; only transient losses keep
                    // the player.
                    stopPlayback(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lower the volume.
                    if (player != null) {
                        // Ducking drops the volume to a tenth. The next AUDIOFOCUS_GAIN sets it
                        // back to 1.
                        player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.1f);
                    }
                    break;
            }
        }
    }

    // -------------------------------------- [Callbacks] ---------------------------------------

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            // streamUri is null once the stream is released; the saved stream_uri is the same uri.
            resumeLastStream();
        }

        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onStop() {
            stopPlayback(false);
        }
    }

    private class PlayerListener implements ExoPlayer.Listener {

        @Override
        public void onPlayWhenReadyCommitted() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any player state change cancels a pending resume on network.
            resumeOnNetwork = false;
            // STATE_READY maps to PLAYING or PAUSED depending on playWhenReady. STATE_ENDED tears
            // down like an explicit stop. Unlisted values leave the status unchanged.
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    updateStatus(PlaybackState.NONE);
                    break;
                case ExoPlayer.STATE_PREPARING:
                case ExoPlayer.STATE_BUFFERING:
                    updateStatus(PlaybackState.BUFFERING);
                    break;
                case ExoPlayer.STATE_READY:
                    if (playWhenReady) {
                        updateStatus(PlaybackState.PLAYING);
                    } else {
                        updateStatus(PlaybackState.PAUSED);
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    // The stream ending is handled like ACTION_STOP: network listening stops and
                    // nothing resumes.
                    stopPlayback(false);
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException playbackException) {
            Log.e("Service", "Couldn't use the Stream URI " + streamUri, playbackException);

            // Leave network listening going, we'll restart playback if we regain connectivity.
            stopPlayback(true);

            // Restart playback once connectivity returns.
            resumeOnNetwork = true;
            // RadioController relays this to each listener's onNetworkError.
            notifyNetworkError();
        }
    }

    private class MetadataListener implements IcyMetadataListener {
        @Override
        public void onMetadata(String key, String value) {
            // Get artist and song title.
            if ("StreamTitle".equalsIgnoreCase(key)) {
                Log.i("Service", "Now playing: " + value);
                // Only StreamTitle entries, matched ignoring case, become song updates; other ICY
                // keys are dropped. RadioController stores the parsed Song as its current song.
                Intent intent = new Intent("ACTION_UPDATE_NOW_PLAYING_SONG");
                intent.putExtra("EXTRA_NOW_PLAYING_SONG", Song.fromSongData(value));
                LocalBroadcastManager.getInstance(PlaybackService.this).sendBroadcast(intent);
            }
        }
    }

    private class NetworkStateListener implements ConnectivityMonitor.ConnectivityListener {
        @Override
        public void onConnectivityChanged(boolean connected) {
            // Connectivity alone is not enough: only a stream stopped by a player error is
            // restarted. The restart goes through play(), which clears the flag.
            if (connected && resumeOnNetwork) {
                // Restore remote playback.
                resumeLastStream();
            }
        }
    }

    // ---------------------------------- [other lifecycle] --------------------------------------

    @Override
    public void onDestroy() {
        // The session is released here, not in teardown, so it stays usable across stop and play.
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
