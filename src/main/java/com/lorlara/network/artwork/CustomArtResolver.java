/*
 * Turns a Retrofit call to a lookup endpoint into a call that yields one image URL. Each getArt
 * overload builds a search key, starts api.fetch with it and wraps the pending call in
 * CustomArtCall. CustomArtCall hands each SongInfoCustom body to pickUrl along with the requested
 * size type. No request is sent here; the caller runs the returned Call.
 */
package com.lorlara.network.artwork;

import com.lorlara.domain.customsongresolve.SongInfoCustom;
import com.lorlara.domain.request.AlbumArtRequest;
import com.lorlara.network.ConvertingCall;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class CustomArtResolver implements AlbumArtProvider {

    /**
     * Resolves path of requested art.
     */
    public interface CustomSongInfoApi {
        @GET("/")
        Call<SongInfoCustom> fetch(@Query("key") String searchTerm);
    }

    // ------------------------------------------ [fields] ---------------------------------------

    private final CustomSongInfoApi api;

    // ---------------------------------------- [lifecycle] --------------------------------------

    public CustomArtResolver(CustomSongInfoApi api) {
        this.api = api;
    }

    // ---------------------------------- [AlbumArtProvider] -------------------------------------

    @Override
    public Call<String> getArt(AlbumArtRequest.Type type, String artist, String album) {
        // The key joins both parts with a spaced dash, so artist Foo and album Bar are sent as
        // key=Foo - Bar.
        return new CustomArtCall(type, api.fetch(artist + " - " + album));
    }

    @Override
    public Call<String> getArt(AlbumArtRequest.Type type, String fullSongTitle) {
        return new CustomArtCall(type, api.fetch(fullSongTitle));
    }

    // --------------------------------------------- [Helpers] -----------------------------------

    private static String pickUrl(AlbumArtRequest.Type type, SongInfoCustom data) {
        String url = null;

        // THUMBNAIL reads smallImageUrl and LARGE reads imageUrl. Any other type returns null, and
        // so does an unset field.
        switch (type) {
            case THUMBNAIL:
                url = data.smallImageUrl;
                break;
            case LARGE:
                url = data.imageUrl;
                break;
        }

        return url;
    }

    // ------------------------------------- [custom implementation] -----------------------------------

    private static class CustomArtCall extends ConvertingCall<String, SongInfoCustom> {
        private final AlbumArtRequest.Type type;

        public CustomArtCall(AlbumArtRequest.Type type, Call<SongInfoCustom> delegate) {
            super(delegate);
            this.type = type;
        }

        @Override
        protected Call<String> convertCall(Call<SongInfoCustom> delegate) {
            // The rewrapped delegate keeps this call's type, so a call built from it picks the
            // same image field.
            return new CustomArtCall(type, delegate);
        }

        @Override
        protected String convertBody(SongInfoCustom data) {
            return pickUrl(type, data);
        }
    }

}
