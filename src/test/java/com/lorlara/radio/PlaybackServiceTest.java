/*
 * Robolectric tests of PlaybackService driven through the app's own RadioController, which is
 * taken from an injected MediaIntentReceiver. setUp runs SplashActivity so that the radio loads,
 * selects the first station, and registers a listener that records every playback state, counts
 * network errors, and captures the notification at the first BUFFERING. start() creates a service
 * with one start command and remembers it, so that tearDown can send each service a shutdown and
 * wait until no ExoPlayer loader thread is left. notification() flattens notification 42 into
 * "title|text|action…" strings for compact comparison.
 */
package com.lorlara.radio;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.lorlara.TestHost;
import com.lorlara.app.RadioApplication;
import com.lorlara.app.SplashActivity;
import com.lorlara.domain.Song;
import com.lorlara.domain.Station;
import com.lorlara.prefs.PrefStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.lorlara.radio.PlaybackService.PlaybackState.BUFFERING;
import static com.lorlara.radio.PlaybackService.PlaybackState.NONE;
import static com.lorlara.radio.PlaybackService.PlaybackState.PAUSED;
import static com.lorlara.radio.PlaybackService.PlaybackState.PLAYING;
import static com.lorlara.radio.PlaybackService.PlaybackState.STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PlaybackService> services = new ArrayList<>();
    private final List<PlaybackService.PlaybackState> states = new ArrayList<>();
    /**
     * Captured only once because the notification changes as soon as playback starts.
     */
    private String bufferingNotification;
    private int errors;
    private RadioController controller;
    private Uri north;

    private final RadioController.RadioListener listener = new RadioController.RadioListener() {
        @Override public void onStationChanged(Station station) {}
        @Override public void onSongChanged(Song song) {}
        @Override public void onNetworkError() { errors++; }

        @Override public void onPlaybackStateChanged(PlaybackService.PlaybackState state) {
            states.add(state);
            // The notification is read at this moment; the hash code below makes this run after
            // the controller's notifier has updated it.
            if (state == BUFFERING && bufferingNotification == null) bufferingNotification = notification();
        }

        // The controller orders its listeners by hash code: this one runs after the notifier's.
        @Override public int hashCode() { return Integer.MAX_VALUE; }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.webHost();
        // Starting the splash triggers the radio load that setUp then waits for.
        Robolectric.buildActivity(SplashActivity.class).setup();
        MediaIntentReceiver receiver = new MediaIntentReceiver();
        ((RadioApplication) app).getActivityInjector().inject(receiver);
        controller = receiver.controller;
        TestHost.await(() -> controller.getRadio() != null);
        controller.setStation(controller.getRadio().stations.get(0));
        // north is the first station's stream, used by every play intent in these tests.
        north = Uri.parse(controller.getStation().streamingUrl);
        // Added last, so states records only changes caused by the test itself.
        controller.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        // Every service started during the test is shut down, and the wait for the player threads
        // keeps one test's player from leaking into the next.
        for (PlaybackService service : services) service.onStartCommand(RadioController.shutdownIntent(app), 0, 9);
        TestHost.await(PlaybackServiceTest::noPlayer);
        // Restores the reachable host after a test has pointed the proxy elsewhere.
        TestHost.webHost();
        TestHost.resetSingletons();
    }

    private PlaybackService start(Intent intent) {
        // create() followed by one start command with flags 0 and startId 1, as the system would
        // deliver them.
        PlaybackService service = Robolectric.buildService(PlaybackService.class, intent).create().startCommand(0, 1).get();
        services.add(service);
        return service;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notification() {
        // Notification id 42 is the one the service posts; a missing notification makes this
        // throw.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        StringBuilder text = new StringBuilder(n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (Notification.Action action : n.actions) text.append('|').append(action.title);
        return text.toString();
    }

    private static boolean noPlayer() {
        // The player counts as gone when no thread named "ExoPlayer:Loader" is alive.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ExoPlayer:Loader"));
    }

    private boolean released() {
        // Released also requires the most recent wake lock to be dropped.
        return !ShadowPowerManager.getLatestWakeLock().isHeld() && noPlayer();
    }

    @Test
    public void playTakesTheTitlesOutOfTheStreamShutdownEndsAndAStickyRestartResumes() {
        start(RadioController.playIntent(app, north));

        TestHost.await(() -> controller.getCurrentSong() != null);
        // The state at index 1 must be BUFFERING, so buffering is announced before playing.
        assertEquals(BUFFERING, states.get(1));
        assertEquals(PLAYING, controller.getPlaybackState());
        assertEquals("Tin Heron", controller.getCurrentSong().artist);
        assertEquals("Harbour Lights", controller.getCurrentSong().title);
        // The stream is persisted under "stream_uri"; the sticky restart below then reaches
        // PLAYING with no URI in its intent.
        assertEquals(north.toString(), new PrefStorage(app, new Gson()).get("stream_uri", String.class, null));
        assertEquals("Radio North|Preparing…|Stop", bufferingNotification);
        // While playing, the title is the upper-cased artist, the text is the song title, and the
        // actions are Pause and Stop.
        assertEquals("TIN HERON|Harbour Lights|Pause|Stop", notification());

        services.get(0).onStartCommand(RadioController.shutdownIntent(app), 0, 2);
        TestHost.await(this::released);
        assertEquals(NONE, controller.getPlaybackState());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42));

        // Created without a start command; onStartCommand(null…) then mimics the system restarting
        // a sticky service.
        PlaybackService restarted = Robolectric.buildService(PlaybackService.class).create().get();
        services.add(restarted);
        assertEquals(PlaybackService.START_STICKY, restarted.onStartCommand(null, 0, 1));
        TestHost.await(() -> controller.getPlaybackState() == PLAYING);
    }

    @Test
    public void pauseKeepsTheStreamFocusLossAndStopEndItAndTheSessionPlaysItAgain() throws Exception {
        PlaybackService service = start(RadioController.playIntent(app, north));
        TestHost.await(() -> controller.getPlaybackState() == PLAYING);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is called directly to simulate focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss pauses without releasing the stream.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertEquals(PAUSED, controller.getPlaybackState());
        // After clearing, resuming from pause must record PLAYING alone, with no BUFFERING step.
        states.clear();
        service.onStartCommand(RadioController.playIntent(app, north), 0, 2);
        idle();
        assertEquals("[PLAYING]", states.toString());

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // A noisy broadcast only starts a service intent, and the test delivers it to the service
        // by hand.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        idle();
        assertEquals(PAUSED, controller.getPlaybackState());

        // A permanent loss stops playback, drops the wake lock and the player, and abandons focus
        // with the same listener.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestHost.await(this::released);
        assertEquals(STOPPED, controller.getPlaybackState());
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // Regaining focus after a stop caused by focus loss starts playback again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestHost.await(() -> controller.getPlaybackState() == PLAYING);

        service.onStartCommand(RadioController.stopIntent(app), 0, 4);
        TestHost.await(this::released);
        assertEquals(STOPPED, controller.getPlaybackState());
        // Stopped: the station name, no text, and Play as the only action.
        assertEquals("Radio North|null|Play", notification());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        // Once stopped, becoming noisy no longer starts any service intent.
        assertNull(shadowOf(app).getNextStartedService());

        // Play on the session, as the system's media controls send it to the stopped stream.
        Field session = PlaybackService.class.getDeclaredField("mediaSession");
        session.setAccessible(true);
        Field binder = MediaSession.class.getDeclaredField("mCbStub");
        binder.setAccessible(true);
        Object callback = binder.get(((MediaSessionCompat) session.get(service)).getMediaSession());
        // Reflection reaches the framework session's callback stub and calls onPlay with a package
        // name and two zero ints, as a system controller would.
        callback.getClass().getMethod("onPlay", String.class, int.class, int.class).invoke(callback, "android", 0, 0);
        TestHost.await(() -> controller.getPlaybackState() == PLAYING);
    }

    @Test
    public void aStreamErrorIsNotifiedAndPlaybackResumesWhenTheNetworkReturns() throws Exception {
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Offline, a play is refused at once: no player; the error alone posts a notification
        // that, in state NONE, has no title, text or action.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        PlaybackService service = start(RadioController.playIntent(app, north));
        idle();
        // One network error and a single NONE state, with no player started.
        assertEquals(1, errors);
        assertEquals("[NONE]", states.toString());
        Notification empty = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
        assertNull(empty.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertNull(empty.actions);

        // Online, but the stream cannot be reached.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // Proxy port 1 cannot be connected to, so the stream fails although the device reports
        // being online.
        System.setProperty("http.proxyPort", "1");
        service.onStartCommand(RadioController.playIntent(app, north), 0, 2);
        TestHost.await(() -> errors == 2);
        assertEquals(STOPPED, controller.getPlaybackState());
        assertEquals("Radio North|Streaming error|Play", notification());
        // After five seconds the error text is gone and only Play remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Radio North|null|Play", notification());

        // A broadcast while disconnected must not change the playback state.
        shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int seen = states.size();
        idle();
        assertEquals(seen, states.size());
        // With the host restored, the connected broadcast alone resumes playback.
        TestHost.webHost();
        shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.await(() -> controller.getPlaybackState() == PLAYING);
    }

    @Test
    public void mediaKeysBecomeServiceIntents() {
        MediaIntentReceiver receiver = new MediaIntentReceiver();
        // Five broadcasts give exactly three service intents in the order play, pause, stop; the
        // others start nothing.
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}) {
            receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        // The play intent carries north, the currently selected station's stream.
        for (Intent expected : new Intent[]{RadioController.playIntent(app, north), RadioController.pauseIntent(app), RadioController.stopIntent(app)}) {
            assertTrue(expected.filterEquals(shadowOf(app).getNextStartedService()));
        }
        assertNull(shadowOf(app).getNextStartedService());
    }
}
