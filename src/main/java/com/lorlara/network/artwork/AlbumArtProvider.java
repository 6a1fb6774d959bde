/*
 * Each getArt returns a Retrofit call whose body is the artwork URL. AlbumArtModelLoader tries the
 * three-argument form first and falls back to the two-argument form.
 */
package com.lorlara.network.artwork;

import com.lorlara.domain.request.AlbumArtRequest;

import retrofit2.Call;

/**
 * Resolves the URL of a song's album art.
 */
public interface AlbumArtProvider {
    Call<String> getArt(AlbumArtRequest.Type type, String artist, String album);

    Call<String> getArt(AlbumArtRequest.Type type, String fullSongTitle);
}
