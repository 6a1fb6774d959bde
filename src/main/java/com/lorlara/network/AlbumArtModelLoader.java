/*
 * A Glide model loader that turns an AlbumArtRequest into an image stream. The factory builds
 * loaders from an injected provider and client. Each getResourceFetcher call makes a fetcher bound
 * to one request. Glide runs loadData off the main thread, where blocking network calls are
 * allowed, and later calls cleanup, or cancel when the image is no longer wanted; this is why each
 * call in flight is kept in a field.
 */
package com.lorlara.network;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.lorlara.domain.request.AlbumArtRequest;
import com.lorlara.network.artwork.AlbumArtProvider;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Resolves a request to an artwork URL through searchService, then downloads the image with
 * client. Resolved URLs go into cache, which every fetcher from this loader shares.
 */
public class AlbumArtModelLoader implements StreamModelLoader<AlbumArtRequest> {
    /**
     * Entries are keyed by the request with both sizes 0. Each loader has its own cache, so a
     * loader fresh from build starts empty.
     */
    private final ModelCache<AlbumArtRequest, String> cache = new ModelCache<>();

    private final AlbumArtProvider searchService;
    private final OkHttpClient client;

    private AlbumArtModelLoader(AlbumArtProvider searchService, OkHttpClient client) {
        this.searchService = searchService;
        this.client = client;
    }

    /**
     * width and height are ignored: the download is whatever size the resolved URL serves, and
     * resizing is left to Glide.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(AlbumArtRequest request, int width, int height) {
        return new AlbumArtFetcher(request);
    }

    /**
     * GlideModule registers this with Glide. Each build call gives a new loader with its own URL
     * cache but the same provider and client.
     */
    public static class AlbumArtLoaderFactory implements ModelLoaderFactory<AlbumArtRequest, InputStream> {

        private final AlbumArtProvider searchService;
        private final OkHttpClient client;

        public AlbumArtLoaderFactory(AlbumArtProvider searchService, OkHttpClient client) {
            this.searchService = searchService;
            this.client = client;
        }

        @Override
        public ModelLoader<AlbumArtRequest, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new AlbumArtModelLoader(searchService, client);
        }

        @Override
        public void teardown() {

        }
    }

    /**
     * An inner class, so it reads the outer loader's cache, provider and client; one fetcher
     * serves one request.
     */
    private class AlbumArtFetcher implements DataFetcher<InputStream> {

        private final AlbumArtRequest request;

        /**
         * Kept in fields so that cancel() can cancel whichever call is in progress.
         */
        private Call<String> trackCall;
        private Call<String> artistCall;
        private okhttp3.Call okHttpCall;
        /**
         * The downloaded artwork, closed by cleanup() once the image library has read it.
         */
        private ResponseBody artworkBody;

        AlbumArtFetcher(AlbumArtRequest request) {
            this.request = request;
        }

        /**
         * Blocks while searching and downloading. If neither artist nor title is valid, it returns
         * null. A song with only a valid title never starts a search and can only be served from
         * the cache.
         */
        @Override
        public InputStream loadData(Priority priority) throws Exception {
            if (!request.song.isArtistValid() && !request.song.isTitleValid()) {
                return null;
            }

            // Both size arguments are always 0, whatever width and height Glide asked for.
            String artworkUrl = cache.get(request, 0, 0);
            // Worked cases: with artist and title valid and an empty cache, the track search runs;
            // with only the artist valid, control goes straight to the artist search below; a
            // cache hit skips both searches.
            if (artworkUrl == null && request.song.isArtistValid() && request.song.isTitleValid()) {
                trackCall = searchService.getArt(request.type, request.song.artist, request.song.title);

                Response<String> response = trackCall.execute();
                // A search that failed without being cancelled falls through to the artist search.
                // A cancelled one stops and returns null.
                if (response.isSuccessful()) {
                    // The body is the artwork URL. It is stored so that the next fetch of the same
                    // request skips the search.
                    artworkUrl = response.body();
                    cache.put(request, 0, 0, artworkUrl);
                } else if (trackCall.isCanceled()) {
                    return null;
                }
            }

            // Fall back to artist-only artwork
            if (artworkUrl == null && request.song.isArtistValid()) {
                // Reached when the cache missed and the track search was skipped or failed; the
                // artist alone is passed as the second argument.
                artistCall = searchService.getArt(request.type, request.song.artist);

                Response<String> response = artistCall.execute();
                if (response.isSuccessful()) {
                    artworkUrl = response.body();
                    // Cached under the full request. If the track search failed this time, later
                    // loads of the same song go straight to this artist artwork without trying the
                    // track search again.
                    cache.put(request, 0, 0, artworkUrl);
                } else if (artistCall.isCanceled()) {
                    return null;
                }
            }

            if (artworkUrl != null) {
                // The download path is the same whether the URL came from the cache, the track
                // search or the artist search.
                Request artworkRequest = new Request.Builder().url(artworkUrl).get().build();

                okHttpCall = client.newCall(artworkRequest);
                // The body stays open past the return, because Glide reads the byte stream after
                // loadData; cleanup closes it.
                artworkBody = okHttpCall.execute().body();
                return artworkBody.byteStream();
            }
            // Both searches missed, or only a title was valid and the cache had nothing, so Glide
            // gets null.
            return null;
        }

        @Override
        public void cleanup() {
            // Null when loadData returned before downloading, for example after a cache miss for a
            // song with no valid artist.
            if (artworkBody != null) {
                artworkBody.close();
            }
            cancel();
        }

        /**
         * Key built from type, artist and title; a null part appears as text, e.g.
         * THUMBNAIL|A|null.
         */
        @Override
        public String getId() {
            return request.type.name() + "|" + request.song.artist + "|" + request.song.title;
        }

        /**
         * Cancels only the calls already started; fields that are still null are skipped.
         */
        @Override
        public void cancel() {
            if (trackCall != null) {
                trackCall.cancel();
            }
            if (artistCall != null) {
                artistCall.cancel();
            }
            if (okHttpCall != null) {
                okHttpCall.cancel();
            }
        }
    }
}
