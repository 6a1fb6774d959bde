/*
 * Table-driven test of ITunesArtResolver.getArt with a MockWebServer standing in for the search
 * API. Each case returns its JSON as the first result, followed by a second result with art that
 * must never be chosen. The cases show that a 100x100bb URL is resized by type, that an
 * artworkUrl100 in any other form is kept as it is, that an empty or missing artworkUrl100 falls
 * back to artworkUrl60 and then artworkUrl30, and that a first result with no art gives null.
 * Empty results also give null.
 */
package com.lorlara.network.artwork;

import com.lorlara.domain.request.AlbumArtRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.lorlara.domain.request.AlbumArtRequest.Type.LARGE;
import static com.lorlara.domain.request.AlbumArtRequest.Type.THUMBNAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ITunesArtResolverTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void theFirstResultsArtIsResizedElseTheNextSmallerIsTakenElseNone() throws Exception {
        ITunesArtResolver resolver = new ITunesArtResolver(new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(ITunesArtResolver.ITunesSearchApi.class));
        String all = "{\"artworkUrl100\":\"http://a/100x100bb.jpg\",\"artworkUrl60\":\"http://a/60.jpg\"}";
        Object[][] cases = {
                {all, THUMBNAIL, "http://a/200x200bb.jpg"},
                {all, LARGE, "http://a/600x600bb.jpg"},
                {"{\"artworkUrl100\":\"http://a/big.jpg\",\"artworkUrl60\":\"http://a/60.jpg\"}", LARGE, "http://a/big.jpg"},
                {"{\"artworkUrl100\":\"\",\"artworkUrl60\":\"http://a/60.jpg\",\"artworkUrl30\":\"http://a/30.jpg\"}", LARGE, "http://a/60.jpg"},
                {"{\"artworkUrl30\":\"http://a/30.jpg\"}", THUMBNAIL, "http://a/30.jpg"},
                {"{}", LARGE, null},
        };
        for (Object[] c : cases) {
            // The trailing result from host b fails the assertion if the resolver ever looks past
            // the first result.
            server.enqueue(new MockResponse().setBody("{\"results\":[" + c[0] + ",{\"artworkUrl100\":\"http://b/1.jpg\"}]}"));
            // THUMBNAIL rewrites 100x100bb to 200x200bb and LARGE rewrites it to 600x600bb.
            assertEquals(c[2], resolver.getArt((AlbumArtRequest.Type) c[1], "Tin Heron", "Night Ferry").execute().body());
        }
        server.enqueue(new MockResponse().setBody("{\"results\":[]}"));
        // Single-argument form: searches for the term alone.
        assertNull(resolver.getArt(LARGE, "Tin Heron").execute().body());
        // takeRequest yields the oldest request, the first case's, showing artist and title joined
        // by " - " with spaces encoded as %20.
        assertEquals("/search?limit=1&media=music&entity=musicTrack&term=Tin%20Heron%20-%20Night%20Ferry",
                server.takeRequest().getPath());
    }
}
