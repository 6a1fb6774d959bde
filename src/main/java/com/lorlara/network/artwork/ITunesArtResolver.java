/*
 * Finds artwork through the iTunes search API and turns the search result into a sized image URL.
 * Both getArt overloads send a search term and wrap the pending call in ITunesArtCall. When the
 * response arrives, convertBody takes the first result and pickUrl chooses a target size for the
 * requested type. resizeArtwork then rewrites the 100-pixel artwork URL to that size, or falls
 * back to a smaller URL as it stands.
 */
package com.lorlara.network.artwork;

import android.text.TextUtils;

import com.lorlara.domain.itunes.SearchResponse;
import com.lorlara.domain.itunes.SearchResult;
import com.lorlara.domain.request.AlbumArtRequest;
import com.lorlara.network.ConvertingCall;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ITunesArtResolver implements AlbumArtProvider {

    /**
     * Resolves path to iTunes search API.
     */
    public interface ITunesSearchApi {
        /**
         * The fixed query asks for at most one music track, so convertBody only ever looks at
         * index 0.
         */
        @GET("search?limit=1&media=music&entity=musicTrack")
        Call<SearchResponse> search(@Query("term") String searchTerm);
    }

    // ------------------------------------------ [fields] ---------------------------------------

    private final ITunesSearchApi api;

    // ---------------------------------------- [lifecycle] --------------------------------------

    public ITunesArtResolver(ITunesSearchApi api) {
        this.api = api;
    }

    // ---------------------------------- [AlbumArtProvider] -------------------------------------

    @Override
    public Call<String> getArt(AlbumArtRequest.Type type, String artist, String album) {
        // Artist and album are joined into one term, so Foo and Bar search for Foo - Bar.
        return new ITunesArtCall(type, api.search(artist + " - " + album));
    }

    @Override
    public Call<String> getArt(AlbumArtRequest.Type type, String fullSongTitle) {
        return new ITunesArtCall(type, api.search(fullSongTitle));
    }

    // --------------------------------------------- [Helpers] -----------------------------------

    private static String pickUrl(AlbumArtRequest.Type type, SearchResult data) {
        String url = null;

        // THUMBNAIL asks for 200x200 and LARGE for 600x600; any other type gives null.
        switch (type) {
            case THUMBNAIL:
                url = resizeArtwork(data, "200x200");
                break;
            case LARGE:
                url = resizeArtwork(data, "600x600");
                break;
        }

        return url;
    }

    private static String resizeArtwork(SearchResult data, String size) {
        String artwork;

        // The size is changed by text replacement in the URL: a URL ending in 100x100bb.jpg
        // becomes 200x200bb.jpg for a thumbnail.
        if (!TextUtils.isEmpty(data.artworkUrl100) &&
                data.artworkUrl100.contains("100x100")) {
            artwork = data.artworkUrl100.replace("100x100", size);
        } else {
            // Without the 100x100 marker nothing can be resized. The first non-empty URL among the
            // 100, 60 and 30 ones is returned unchanged, or null when all three are empty.
            if (!TextUtils.isEmpty(data.artworkUrl100)) {
                artwork = data.artworkUrl100;
            } else if (!TextUtils.isEmpty(data.artworkUrl60)) {
                artwork = data.artworkUrl60;
            } else if (!TextUtils.isEmpty(data.artworkUrl30)) {
                artwork = data.artworkUrl30;
            } else {
                artwork = null;
            }
        }

        return artwork;
    }

    // ------------------------------------- [custom implementation] -----------------------------------

    private static class ITunesArtCall extends ConvertingCall<String, SearchResponse> {
        private final AlbumArtRequest.Type type;

        public ITunesArtCall(AlbumArtRequest.Type type, Call<SearchResponse> delegate) {
            super(delegate);
            this.type = type;
        }

        @Override
        protected Call<String> convertCall(Call<SearchResponse> delegate) {
            return new ITunesArtCall(type, delegate);
        }

        @Override
        protected String convertBody(SearchResponse body) {
            // A null body, a missing list or an empty list gives a null URL instead of an
            // exception.
            return (body != null && body.results != null && body.results.size() != 0) ?
                pickUrl(type, body.results.get(0)) :
                null;
        }
    }
}
