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

import okhttp3.OkHttpClient;

import static com.lorlara.domain.request.AlbumArtRequest.Type.LARGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NetworkModule module = new NetworkModule();
    private final Gson gson = module.provideGson(app);

    @Test
    public void theAppsGsonReadsTheStationImageFillAndSplitsLastPlayedSongs() {
        Radio radio = gson.fromJson("{\"stations\":[{\"name\":\"N\",\"isStationScreenImageAspectFill\":true},"
                + "{\"name\":\"S\"}]}", Radio.class);
        assertTrue(radio.stations.get(0).isStationScreenImageAspectFill);

        LastPlayedSong song = gson.fromJson("{\"time\":\"10:04\",\"song\":\"Tin Heron - Night Ferry\"}", LastPlayedSong.class);
        assertEquals("10:04 Tin Heron / Night Ferry", song.time + " " + song.artist + " / " + song.title);
    }

    @Test
    public void aRadioWithoutASongServiceGetsArtFromITunes() {
        RadioController controller = new RadioController(app, new PrefStorage(app, gson));
        controller.setRadio(gson.fromJson("{\"stations\":[{\"name\":\"N\"},{\"name\":\"S\"}]}", Radio.class));
        OkHttpClient client = new OkHttpClient();
        assertEquals("https://itunes.apple.com/search?limit=1&media=music&entity=musicTrack&term=X",
                module.provideSongApi(app, client, module.provideRetrofitBuilder(client, gson), controller)
                        .getArt(LARGE, "X").request().url().toString());
    }
}
