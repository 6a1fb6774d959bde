/*
 * Tests the Glide ModelLoader built by AlbumArtLoaderFactory over an ITunesArtResolver whose
 * Retrofit base URL is a MockWebServer. Four responses are queued: a 404 for the full track
 * search, an artist search result, and two image bodies. The same song's thumbnail is loaded
 * twice, and cleanup() must close each download. The recorded requests show only one artist
 * fallback search, so the second load reuses the resolved URL and fetches only the image. A song
 * with neither a valid artist nor a valid title must give null without any request.
 */
package com.lorlara.network;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.lorlara.domain.Song;
import com.lorlara.domain.request.AlbumArtRequest;
import com.lorlara.domain.request.AlbumArtThumbnailRequest;
import com.lorlara.network.artwork.ITunesArtResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtModelLoaderTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aFailedTrackSearchFallsBackToTheArtistTheUrlIsCachedCleanupClosesTheDownloadAndNoSongAsksNothing() throws Exception {
        // The 404 answers the full "artist - title" search and forces the fallback to an
        // artist-only search.
        server.enqueue(new MockResponse().setResponseCode(404));
        // The result points back at this server in 100x100bb form, which a thumbnail request
        // rewrites to 200x200bb.
        server.enqueue(new MockResponse().setBody("{\"results\":[{\"artworkUrl100\":\"" + server.url("/a/100x100bb.jpg") + "\"}]}"));
        // One image body for each of the two loads.
        server.enqueue(new MockResponse().setBody("art"));
        server.enqueue(new MockResponse().setBody("art"));
        ModelLoader<AlbumArtRequest, InputStream> loader = new AlbumArtModelLoader.AlbumArtLoaderFactory(
                new ITunesArtResolver(new Retrofit.Builder().baseUrl(server.url("/"))
                        .addConverterFactory(GsonConverterFactory.create()).build()
                        .create(ITunesArtResolver.ITunesSearchApi.class)),
                new OkHttpClient()).build(RuntimeEnvironment.getApplication(), null);

        Song song = Song.fromSongData("Tin Heron - Night Ferry");
        // On the first pass the loader searches twice and downloads once; on the second pass it
        // only downloads.
        for (int i = 0; i < 2; i++) {
            DataFetcher<InputStream> fetcher = loader.getResourceFetcher(new AlbumArtThumbnailRequest(song), 64, 64);
            InputStream art = fetcher.loadData(Priority.NORMAL);
            // cleanup() runs before the stream is read, so reading must throw IOException when the
            // download has been closed.
            fetcher.cleanup();
            try {
                art.read();
                fail("cleanup left the artwork download open");
            } catch (IOException closed) {
                // closed
            }
        }
        // Requests come back oldest first: the track search, the artist search, and then two image
        // fetches.
        assertEquals("Tin Heron - Night Ferry", server.takeRequest().getRequestUrl().queryParameter("term"));
        assertEquals("Tin Heron", server.takeRequest().getRequestUrl().queryParameter("term"));
        assertEquals("/a/200x200bb.jpg", server.takeRequest().getPath());
        assertEquals("/a/200x200bb.jpg", server.takeRequest().getPath());

        // Neither artist ("A", too short) nor title ("-") is valid.
        Song neither = Song.fromSongData("A - -");
        assertNull(loader.getResourceFetcher(new AlbumArtThumbnailRequest(neither), 64, 64).loadData(Priority.NORMAL));
        // The count stays at four, so the invalid song sent nothing.
        assertEquals(4, server.getRequestCount());
    }
}
