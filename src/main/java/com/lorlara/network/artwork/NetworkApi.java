/*
 * Each method takes the whole URL per call through @Url, so an absolute URL replaces the Retrofit
 * base URL.
 */
package com.lorlara.network.artwork;

import com.lorlara.domain.LastPlayedSong;
import com.lorlara.domain.Radio;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Fetches the radio configuration and a station's last played songs from full URLs.
 */
public interface NetworkApi {
    @GET
    Call<Radio> getRadio(@Url String url);

    @GET
    Call<List<LastPlayedSong>> getLastPlayedSongs(@Url String url);
}
