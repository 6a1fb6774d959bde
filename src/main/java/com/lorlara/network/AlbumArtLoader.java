package com.lorlara.network;

import android.content.Context;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.c.k;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.lorlara.domain.request.AlbumArtRequest;
import com.lorlara.network.artwork.AlbumArtProvider;

import java.io.InputStream;

import okhttp3.aa;
import okhttp3.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Resolves a request to an artwork URL through searchService, then downloads the image with
 * client. Resolved URLs go into cache, which every fetcher from this loader shares.
 */
public class AlbumArtLoader implements com.bumptech.glide.load.c.b.d<AlbumArtRequest> {
    private final k<AlbumArtRequest, String> cache = new k<>();

    private final AlbumArtProvider searchService;
    private final x client;

    private AlbumArtLoader(AlbumArtProvider searchService, x client) {
        this.searchService = searchService;
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.a.c_2<InputStream> a(AlbumArtRequest request, int width, int height) {
        return new AlbumArtFetcher(request);
    }

    public static class AlbumArtLoaderFactory implements m<AlbumArtRequest, InputStream> {

        private final AlbumArtProvider searchService;
        private final x client;

        public AlbumArtLoaderFactory(AlbumArtProvider searchService, x client) {
            this.searchService = searchService;
            this.client = client;
        }

        @Override
        public l<AlbumArtRequest, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
            return new AlbumArtLoader(searchService, client);
        }

        @Override
        public void a() {

        }
    }

    private class AlbumArtFetcher implements com.bumptech.glide.load.a.c_2<InputStream> {

        private final AlbumArtRequest request;

        /**
         * Kept in fields so that c() can cancel whichever call is in progress.
         */
        private Call<String> trackCall;
        private Call<String> artistCall;
        private okhttp3.e okHttpCall;

        AlbumArtFetcher(AlbumArtRequest request) {
            this.request = request;
        }

        /**
         * Blocks while searching and downloading. If neither artist nor title is valid, it returns
         * null. A song with only a valid title never starts a search and can only be served from
         * the cache.
         */
        @Override
        public InputStream a(i_2 priority) throws Exception {
            if (!request.song.isArtistValid() && !request.song.isTitleValid()) {
                return null;
            }

            // Both size arguments are always 0, whatever width and height Glide asked for.
            String artworkUrl = cache.a(request, 0, 0);
            if (artworkUrl == null && request.song.isArtistValid() && request.song.isTitleValid()) {
                trackCall = searchService.searchTrackArtwork(request.type, request.song.artist, request.song.title);

                Response<String> response = trackCall.execute();
                // A search that failed without being cancelled falls through to the artist search.
                // A cancelled one stops and returns null.
                if (response.isSuccessful()) {
                    artworkUrl = response.body();
                    cache.a(request, 0, 0, artworkUrl);
                } else if (trackCall.isCanceled()) {
                    return null;
                }
            }

            // Fall back to artist-only artwork
            if (artworkUrl == null && request.song.isArtistValid()) {
                artistCall = searchService.searchArtistArtwork(request.type, request.song.artist);

                Response<String> response = artistCall.execute();
                if (response.isSuccessful()) {
                    artworkUrl = response.body();
                    cache.a(request, 0, 0, artworkUrl);
                } else if (artistCall.isCanceled()) {
                    return null;
                }
            }

            if (artworkUrl != null) {
                aa artworkRequest = new aa.a_2().a(artworkUrl).a().b();

                okHttpCall = client.a(artworkRequest);
                return okHttpCall.b().g().byteStream();
            }
            return null;
        }

        @Override
        public void a() {
            c();
        }

        /**
         * Key built from type, artist and title; a null part appears as text, e.g.
         * THUMBNAIL|A|null.
         */
        @Override
        public String b() {
            return request.type.name() + "|" + request.song.artist + "|" + request.song.title;
        }

        /**
         * Cancels only the calls already started; fields that are still null are skipped.
         */
        @Override
        public void c() {
            if (trackCall != null) {
                trackCall.cancel();
            }
            if (artistCall != null) {
                artistCall.cancel();
            }
            if (okHttpCall != null) {
                okHttpCall.c();
            }
        }
    }
}
