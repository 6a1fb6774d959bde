/*
 * Both methods hit the same item search, with the service, operation, index and response group
 * fixed in the path. fetchSong narrows it by artist and title, fetchSongByTitle by title alone,
 * and each reply is parsed into FetchSongResponse.
 */
package com.lorlara.network.artwork;

import com.lorlara.domain.amazon.FetchSongResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Music product search. AmazonRequestSigner adds the key, tag, time stamp and signature.
 */
public interface AmazonApi {
    @GET("onca/xml?Service=AWSECommerceService&Operation=ItemSearch&SearchIndex=Music&ResponseGroup=ItemAttributes")
    Call<FetchSongResponse> fetchSong(@Query("Artist") String artist, @Query("Title") String title);

    @GET("onca/xml?Service=AWSECommerceService&Operation=ItemSearch&SearchIndex=Music&ResponseGroup=ItemAttributes")
    Call<FetchSongResponse> fetchSongByTitle(@Query("Title") String title);
}
