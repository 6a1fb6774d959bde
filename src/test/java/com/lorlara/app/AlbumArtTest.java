/*
 * A Robolectric test that goes through the real injected loader. The splash loads the radio
 * through the web host, an unattached StationChooserFragment is injected to obtain a loader, and
 * each of three loads is checked by the type, width and sampled pixel colour that the listener
 * reports.
 */
package com.lorlara.app;

import com.lorlara.TestHost;
import com.lorlara.domain.Song;
import com.lorlara.network.AlbumArtLoader2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtTest {
    @After
    public void tearDown() throws Exception {
        // Without this, the Glide and broadcast manager instances from this test would serve the
        // next one.
        TestHost.resetSingletons();
    }

    /** The loaders the screens get: song art through the radio's song service, station logos from their URL. */
    @Test
    public void songArtComesFromTheRadiosSongServiceAndALogoFromItsStation() throws Exception {
        TestHost.webHost();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The radio configuration must be loaded before a station can be taken from it below.
        TestHost.await(() -> splash.radioManager.getRadio() != null);
        StationChooserFragment chooser = new StationChooserFragment();
        ((RadioApplication) RuntimeEnvironment.getApplication()).getActivityInjector().inject(chooser);
        // The fragment is never attached; injection alone fills its provider.
        AlbumArtLoader2 loader = chooser.imageLoaderProvider.get();
        List<String> loaded = new ArrayList<>();
        loader.setListener((type, bitmap) -> loaded.add(type + " " + bitmap.getWidth() + " "
                + Integer.toHexString(bitmap.getPixel(1, 1))));

        Song song = Song.fromSongData("Nova Quill - Glass Houses");
        loader.loadAlbumArtThumbnail(song);
        // Each load is awaited before the next starts, so the list order matches the call order.
        TestHost.await(() -> loaded.size() == 1);
        loader.loadAlbumArtLarge(song);
        TestHost.await(() -> loaded.size() == 2);
        loader.loadStation(splash.radioManager.getRadio().stations.get(0));
        TestHost.await(() -> loaded.size() == 3);
        assertEquals(Arrays.asList("ALBUM_ART 64 ff5a2896", "ALBUM_ART 300 ff5a2896", "STATION 64 ff1e5aa0"), loaded);
    }
}
