/*
 * Robolectric tests that drive MainActivity as a user would. The splash loads the radio through
 * the web host, and the intent it starts opens the main screen. The helpers below pick drawer
 * items, tap rows, post playback broadcasts and idle the main looper, and each test checks the
 * screens, intents, services and dialogs that result. Afterwards every test shuts down the
 * MockWebServer and resets Glide and the broadcast manager, so no test sees another's state.
 */
package com.lorlara.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.gson.Gson;
import com.lorlara.TestHost;
import com.lorlara.domain.Song;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.radio.PlaybackService.PlaybackState;
import com.prostreaming.hungjuryent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Started only by the retry test, which places it between the app and the web host so that the
     * first last-played request fails.
     */
    private final MockWebServer proxy = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        proxy.shutdown();
        TestHost.resetSingletons();
    }

    /**
     * Advances Robolectric's main-looper clock by millis and runs whatever becomes due, so delayed
     * posts and animations finish.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the splash until it opens the main screen; returns the intent it opened it with. */
    private static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.await(() -> splash.radioManager.getRadio() != null);
        // Once the radio is in, a second on the looper clock lets the splash's pending start run.
        idle(1000);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Starts the web host first, because the splash loads the radio from it.
     */
    private static MainActivity main() throws IOException {
        TestHost.webHost();
        // The main screen is built from the splash's own intent, so it gets whatever extras the
        // splash passes.
        return Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
    }

    /**
     * The fragment in the main content container, that is, the screen currently shown.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /**
     * Takes the same path as tapping a drawer item; slide then lets the drawer finish closing.
     */
    private static void select(MainActivity main, int menuItem) {
        main.navigationView.getMenu().performIdentifierAction(menuItem, 0);
        slide(main);
    }

    /** Robolectric draws no frames, so one is drawn by hand for the drawer to end its slide. */
    private static void slide(MainActivity main) {
        idle(1000);
        main.drawerLayout.computeScroll();
        // idle(0) runs what computeScroll posted without moving the clock.
        idle(0);
    }

    private static void click(View view) {
        view.performClick();
        // A second on the looper clock lets posts from click handlers and short animations finish.
        idle(1000);
    }

    /** Taps the station row at position in the chooser. */
    private static void tapStation(MainActivity main, int position) {
        RecyclerView list = ((StationChooserFragment) shown(main)).recyclerView;
        // The row must already be laid out; findViewHolderForAdapterPosition returns null
        // otherwise.
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_row_surface_view));
    }

    private static Intent nextService() {
        // Pops the next service start the app made, or null when none is left; each call consumes
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static void broadcast(Intent intent) {
        // Goes through the same LocalBroadcastManager the app uses, which resetSingletons replaces
        // after each test.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle(1000);
    }

    private static void play(Song song) {
        // Marks playback as PLAYING and then sets the now playing song, idling a second after each
        // broadcast.
        broadcast(new Intent("ACTION_UPDATE_STATUS").putExtra("EXTRA_STATUS", PlaybackState.PLAYING));
        broadcast(new Intent("ACTION_UPDATE_NOW_PLAYING_SONG").putExtra("EXTRA_NOW_PLAYING_SONG", song));
    }

    @Test
    public void drawerOpensTheScreensBackClosesItFirstAndQuitShutsDown() throws Exception {
        MainActivity main = main();
        Menu menu = main.navigationView.getMenu();
        assertEquals(main.getString(R.string.menu_list_item_multi_station), menu.findItem(R.id.menu_item_stations).getTitle());
        assertTrue(shown(main) instanceof StationChooserFragment);

        // The home button opens the drawer; slide lets its animation end before the check.
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        select(main, R.id.menu_item_last_played);
        assertTrue(shown(main) instanceof LastPlayedFragment);
        // Picking an item also closes the drawer.
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        select(main, R.id.menu_item_contact);
        assertTrue(shown(main) instanceof ContactFragment);
        select(main, R.id.menu_item_stations);
        assertTrue(shown(main) instanceof StationChooserFragment);

        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and leaves the activity running.
        main.onBackPressed();
        slide(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        select(main, R.id.menu_item_quit);
        // Quit starts the service with ACTION_SHUTDOWN and finishes the activity.
        assertEquals("ACTION_SHUTDOWN", nextService().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewVersionClearsTheImageCacheOnce() throws Exception {
        TestHost.webHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = splash();
        BitmapPool pool = Glide.get(app).getBitmapPool();
        PrefStorage prefs = new PrefStorage(app, new Gson());
        // Expected per round: the first run records the version and empties Glide's bitmap pool;
        // the second, with the same code, finds the version already stored and keeps the pool.
        boolean[] cleared = {true, false};
        int[] versionCodes = {1, 1};
        for (int i = 0; i < 2; i++) {
            // Sets the version code the app reads in this round; both rounds use 1, so the second
            // round is not a new version.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCodes[i];
            // A 1x1 bitmap in the pool shows whether setup cleared the pool.
            pool.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            Robolectric.buildActivity(MainActivity.class, intent).setup();
            // The stored value joins a version name and the code with a dash, giving 1.0-1 here.
            assertEquals("1.0-" + versionCodes[i], prefs.get("run_app_version", String.class, null));
            // pool.get returns null when the bitmap put in above is gone.
            assertEquals(cleared[i], pool.get(1, 1, Bitmap.Config.ARGB_8888) == null);
        }
    }

    @Test
    public void aStationTapPlaysItAndPushesThePlayerAndResumingReplaysIt() throws Exception {
        TestHost.webHost();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, splash()).setup();
        MainActivity main = controller.get();
        // The mini player stays hidden and no service starts until a station is chosen.
        View miniPlayer = main.getSupportFragmentManager().findFragmentById(R.id.main_mini_player).getView();
        assertEquals(View.GONE, miniPlayer.getVisibility());
        assertNull(nextService());

        // Tapping the second row selects that station, starts the service with ACTION_PLAY and the
        // station's stream URI, pushes the player onto the back stack, locks the drawer closed and
        // shows the mini player.
        tapStation(main, 1);
        assertEquals("Radio South", main.radioManager.getStation().name);
        Intent play = nextService();
        assertEquals("ACTION_PLAY", play.getAction());
        assertEquals(Uri.parse("http://www.radiohost.example/streams/south"), play.getData());
        assertTrue(shown(main) instanceof StationFragment);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());

        // Back pops the player: the chooser is shown again, not hidden, with its title and an
        // unlocked drawer.
        main.onBackPressed();
        idle(1000);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown(main) instanceof StationChooserFragment);
        assertFalse(shown(main).isHidden());
        assertEquals(main.getString(R.string.station_selection_title), main.getSupportActionBar().getTitle());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // With the player pushed again, the home button pops it instead of opening the drawer.
        tapStation(main, 1);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        shadowOf(main).clickMenuItem(android.R.id.home);
        slide(main);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));

        // Drains the service starts queued so far, so the next check sees only what resume sends.
        while (nextService() != null) { }
        // Resuming while not playing starts the chosen station again.
        controller.pause().resume();
        play = nextService();
        assertEquals("ACTION_PLAY", play.getAction());
        assertEquals(Uri.parse("http://www.radiohost.example/streams/south"), play.getData());
        // Once the status broadcast reports PLAYING, a pause and resume start no service.
        broadcast(new Intent("ACTION_UPDATE_STATUS").putExtra("EXTRA_STATUS", PlaybackState.PLAYING));
        controller.pause().resume();
        assertNull(nextService());
    }

    @Test
    public void thePlayerShowsTheStationAndSongAndItsBarFollowsTheVolume() throws Exception {
        MainActivity main = main();
        // The first row's station; the action bar shows its name.
        tapStation(main, 0);
        StationFragment player = (StationFragment) shown(main);
        assertEquals("Radio North", main.getSupportActionBar().getTitle());

        play(Song.fromSongData("Tin Heron - Harbour Lights"));
        // The title is shown as sent and the artist in upper case.
        assertEquals("Harbour Lights", player.titleTextView.getText().toString());
        assertEquals("TIN HERON", player.artistTextView.getText().toString());

        AudioManager audio = main.getSystemService(AudioManager.class);
        // The seek bar spans the whole volume range of the music stream.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), player.volumeSeekBar.getMax());
        player.volumeSeekBar.setProgress(4);
        // Moving the bar sets the stream volume directly.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The app hears outside volume changes through this settings URI, so the test sends that
        // notification by hand after changing the volume.
        main.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), null);
        idle(100);
        assertEquals(2, player.volumeSeekBar.getProgress());
    }

    @Test
    public void shareSendsArtistAndTitleWithTheShownImage() throws Exception {
        MainActivity main = main();
        tapStation(main, 0);
        StationFragment player = (StationFragment) shown(main);
        play(Song.fromSongData("Nova Quill - Slow Tide"));
        // Share needs a drawable in the image view; the loop idles the looper between checks so
        // that Glide's result gets posted.
        TestHost.await(() -> {
            idle(100);
            return player.imageView.getImageDrawable() != null;
        });

        click(player.getView().findViewById(R.id.station_share_button));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Artist and title on two lines.
        assertEquals("Nova Quill\nSlow Tide", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a FileProvider content URI with read permission granted, and the
        // file behind it must hold at least one byte.
        assertEquals("com.prostreaming.hungjuryent.fileprovider", image.getAuthority());
        assertTrue(main.getContentResolver().openInputStream(image).read() >= 0);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Chooses the first station and backs out of its player before opening the last-played screen,
     * so a station is set when that screen opens.
     */
    private static LastPlayedFragment lastPlayed(MainActivity main) {
        tapStation(main, 0);
        main.onBackPressed();
        select(main, R.id.menu_item_last_played);
        return (LastPlayedFragment) shown(main);
    }

    private static View row(LastPlayedFragment fragment, int position) {
        // The row at position, which must already be laid out.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lastPlayedListsTheSongsRefreshesAndBuysOne() throws Exception {
        MainActivity main = main();
        LastPlayedFragment fragment = lastPlayed(main);
        // The adapter is set only once the song list has arrived.
        TestHost.await(() -> fragment.recyclerView.getAdapter() != null);
        idle(100);
        // Three songs, each row showing the title as its main text and the artist as detail text.
        assertEquals(3, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Harbour Lights", text(row(fragment, 0), R.id.list_row_text_view));
        assertEquals("Tin Heron", text(row(fragment, 0), R.id.list_row_detail_text_view));
        assertEquals("Amber Kettle", text(row(fragment, 2), R.id.list_row_detail_text_view));

        // Counts rows inserted after the refresh; a count of three means the whole list was added
        // again.
        AtomicInteger inserted = new AtomicInteger();
        fragment.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) {
                inserted.addAndGet(count);
            }
        });
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a swipe gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.swipeRefreshLayout)).onRefresh();
        TestHost.await(() -> inserted.get() == 3);
        // The spinner stops once the refresh finishes.
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());

        // Buying the second song opens a product page through a VIEW intent once the lookup
        // returns.
        click(row(fragment, 1).findViewById(R.id.list_row_buy_button));
        TestHost.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://webservices.amazon.com/dp/B0STUB0003"), view.getData());
    }

    @Test
    public void lastPlayedOffersRetryOnErrorAndSaysWhenASongIsNotForSale() throws Exception {
        int webHost = TestHost.webHost().port();
        // Counts last-played requests through the proxy: the first gets a 500, and the retry gets
        // one song.
        AtomicInteger lastPlayedCalls = new AtomicInteger();
        proxy.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                // Every request reaches this dispatcher through the JVM http proxy, so the path
                // holds the full URL.
                if (request.getPath().contains("/lastplayed/")) {
                    return lastPlayedCalls.getAndIncrement() == 0 ? new MockResponse().setResponseCode(500)
                            : new MockResponse().setBody("[{\"time\": \"10:00\", \"song\": \"Static Orchard - Lost Signal\"}]");
                }
                try {
                    // Every other request is forwarded to the web host on its port, and its status
                    // and body are copied back.
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.getPath())
                            .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", webHost)));
                    int code = connection.getResponseCode();
                    return new MockResponse().setResponseCode(code).setBody(new Buffer()
                            .readFrom(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        proxy.start();
        // Points the app's http proxy at this server instead of the web host that was set up just
        // before.
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, splash()).setup().get();
        LastPlayedFragment fragment = lastPlayed(main);

        // The failed load shows the network error dialog.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.alert_error_network_title), shadowOf(error).getTitle());
        // OK on that dialog retries the load, and the second request succeeds.
        click(error.getButton(AlertDialog.BUTTON_POSITIVE));
        TestHost.await(() -> fragment.recyclerView.getAdapter() != null);
        // Two requests: the failed one and the retry.
        assertEquals(2, lastPlayedCalls.get());
        idle(100);
        assertEquals("Lost Signal", text(row(fragment, 0), R.id.list_row_text_view));

        // This song has no product, so the buy tap shows a not-found alert and starts no activity.
        click(row(fragment, 0).findViewById(R.id.list_row_buy_button));
        TestHost.await(() -> main.getString(R.string.last_played_track_not_found_alert_title)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contactShowsTheTextMailsAndCallsOnlyWithANumberAndADialer() throws Exception {
        MainActivity main = main();
        select(main, R.id.menu_item_contact);
        ContactFragment contact = (ContactFragment) shown(main);
        // The text comes from the loaded radio.
        assertEquals("Radio North and Radio South, on air day and night.", contact.radioTextView.getText().toString());
        // No activity handles ACTION_DIAL yet, so the call button is hidden.
        assertEquals(View.GONE, contact.callButton.getVisibility());

        click(contact.emailButton);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail, wrapped in a chooser, goes to the radio's address.
        assertArrayEquals(new String[]{"studio@radiohost.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Registers a fake dialer for ACTION_DIAL; switching screens and coming back makes the
        // contact screen check again.
        ComponentName dialer = new ComponentName("dialer", "dialer.Dial");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(dialer, new IntentFilter(Intent.ACTION_DIAL));
        select(main, R.id.menu_item_stations);
        select(main, R.id.menu_item_contact);
        assertEquals(View.VISIBLE, contact.callButton.getVisibility());
        click(contact.callButton);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is built from the radio's phone number.
        assertEquals(Uri.parse("tel://+1 555 0100"), dial.getData());

        // An empty number hides the call button even when a dialer is present.
        main.radioManager.getRadio().contactPhone = "";
        select(main, R.id.menu_item_stations);
        select(main, R.id.menu_item_contact);
        assertEquals(View.GONE, contact.callButton.getVisibility());
    }
}
