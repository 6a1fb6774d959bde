/*
 * Tests the providers of NetworkModule using the Robolectric application context and the module's
 * own Gson. The Gson test checks that a station's aspect-fill flag is read and that a last-played
 * "artist - title" string is split. The signing test sends 2000 requests from four threads through
 * the credentials interceptor into a recording interceptor that answers locally. Every recorded
 * URL must carry a Timestamp within a minute of now, and every URL with the same Timestamp must
 * carry the same Signature. The last test checks that a radio with no song service fields gets its
 * art from an iTunes search URL.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.google.gson.Gson;
import com.lorlara.domain.LastPlayedSong;
import com.lorlara.domain.Radio;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.radio.RadioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static com.lorlara.domain.request.AlbumArtRequest.Type.LARGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NetworkModule module = new NetworkModule();
    /**
     * Taken from the module rather than built here, so the tests exercise the app's own type
     * adapters.
     */
    private final Gson gson = module.provideGson(app);

    @Test
    public void theAppsGsonReadsTheStationImageFillAndSplitsLastPlayedSongs() {
        Radio radio = gson.fromJson("{\"stations\":[{\"name\":\"N\",\"isStationScreenImageAspectFill\":true},"
                + "{\"name\":\"S\"}]}", Radio.class);
        assertTrue(radio.stations.get(0).isStationScreenImageAspectFill);

        LastPlayedSong song = gson.fromJson("{\"time\":\"10:04\",\"song\":\"Tin Heron - Night Ferry\"}", LastPlayedSong.class);
        // "time" is kept as given and "song" is split at " - ", so "Tin Heron - Night Ferry"
        // becomes artist "Tin Heron" and title "Night Ferry".
        assertEquals("10:04 Tin Heron / Night Ferry", song.time + " " + song.artist + " / " + song.title);
    }

    @Test
    public void searchesSignedOnSeveralThreadsAtOnceEachGetTheNowTimestampAndOneSignatureForIt() throws Exception {
        List<HttpUrl> signed = Collections.synchronizedList(new ArrayList<>());
        // Interceptors run in the order they are added, so the recorder sees the URL after the
        // credentials interceptor has rewritten it.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(module.provideAwsCredentials(app))
                .addInterceptor(chain -> {
                    signed.add(chain.request().url());
                    // The response is built in memory, so no request leaves the process.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                }).build();
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Response>> searches = new ArrayList<>();
        // 2000 identical calls spread over four threads make it likely that several are signed at
        // the same moment.
        for (int i = 0; i < 2000; i++) {
            searches.add(threads.submit(() -> client.newCall(new Request.Builder()
                    .url("http://webservices.amazon.com/onca/xml?Title=Night%20Ferry").build()).execute()));
        }
        // get() waits for every call and rethrows any exception a call raised.
        for (Future<Response> search : searches) search.get();
        threads.shutdown();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> signatures = new HashMap<>();
        for (HttpUrl url : signed) {
            String timestamp = url.queryParameter("Timestamp");
            // The parsed Timestamp must lie within 60000 ms of the clock at check time; the
            // message shows the offending value.
            assertTrue(timestamp, Math.abs(format.parse(timestamp).getTime() - System.currentTimeMillis()) < 60000);
            // computeIfAbsent keeps the first Signature seen for each Timestamp, so every later
            // URL with that Timestamp must match it exactly.
            assertEquals(timestamp, signatures.computeIfAbsent(timestamp, t -> url.queryParameter("Signature")), url.queryParameter("Signature"));
        }
    }

    @Test
    public void aRadioWithoutASongServiceGetsArtFromITunes() {
        RadioController controller = new RadioController(app, new PrefStorage(app, gson));
        // Only station names are given, so the radio has no song service settings.
        controller.setRadio(gson.fromJson("{\"stations\":[{\"name\":\"N\"},{\"name\":\"S\"}]}", Radio.class));
        OkHttpClient client = new OkHttpClient();
        // Calls getArt through the module's song API and compares only the URL of the request it
        // would send.
        assertEquals("https://itunes.apple.com/search?limit=1&media=music&entity=musicTrack&term=X",
                module.provideSongApi(app, client, module.provideRetrofitBuilder(client, gson), controller)
                        .getArt(LARGE, "X").request().url().toString());
    }
}
