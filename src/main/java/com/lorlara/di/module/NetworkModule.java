/*
 * Builds the network stack: a logging OkHttpClient, a Gson with the app's domain deserializers,
 * and a Retrofit builder that combines them, from which the radio API and an album-art provider
 * are created. The album-art source is chosen from the current radio's configuration: a custom
 * song-info service when one is set, otherwise the iTunes search API. A separate XML-based
 * Retrofit client, whose requests pass through an AmazonRequestSigner built from string resources,
 * serves the Amazon API. Sharing of the results is left to the caller.
 */
package com.lorlara.di.module;

import android.content.Context;
import android.net.Uri;

import com.lorlara.domain.LastPlayedSong;
import com.lorlara.domain.Radio;
import com.lorlara.domain.Station;
import com.lorlara.domain.serialization.LastPlayedSongDeserializer;
import com.lorlara.domain.serialization.RadioConfigurationDeserializer;
import com.lorlara.domain.serialization.StationConfigurationDeserializer;
import com.lorlara.network.AlbumArtModelLoader;
import com.lorlara.network.AmazonRequestSigner;
import com.lorlara.network.artwork.AlbumArtProvider;
import com.lorlara.network.artwork.AmazonApi;
import com.lorlara.network.artwork.CustomArtResolver;
import com.lorlara.network.artwork.ITunesArtResolver;
import com.lorlara.network.artwork.NetworkApi;
import com.lorlara.radio.RadioController;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prostreaming.hungjuryent.R;

import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class NetworkModule {

    OkHttpClient provideOkHttpClient() {
        // BASIC logs each request and response line with timing, but not headers or bodies.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BASIC;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(logLevel);
        return new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
    }

    /**
     * Radio, Station and LastPlayedSong JSON is parsed by custom deserializers; the Station one
     * needs the context.
     */
    Gson provideGson(Context context) {
        return new GsonBuilder()
                .registerTypeAdapter(Radio.class, new RadioConfigurationDeserializer())
                .registerTypeAdapter(Station.class, new StationConfigurationDeserializer(context))
                .registerTypeAdapter(LastPlayedSong.class, new LastPlayedSongDeserializer())
                .create();
    }

    /**
     * Returned unbuilt and without a base URL, so each caller sets its own base URL before
     * build(). Retrofit.Builder is mutable, so callers that receive the same builder object change
     * it for each other.
     */
    Retrofit.Builder provideRetrofitBuilder(OkHttpClient httpClient,
            Gson gson) {
        return new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    NetworkApi provideRadioApi(Retrofit.Builder retrofitBuilder) {
        return retrofitBuilder.baseUrl("http://www.radiohost.example/").build().create(NetworkApi.class);
    }

    AlbumArtProvider provideSongApi(Context context, OkHttpClient httpClient, Retrofit.Builder builder, RadioController radioController) {
        // With no radio there is no custom URL, so the iTunes resolver is used.
        String songServiceUrl = radioController.getRadio() != null
                ? radioController.getRadio().customSongServiceUrl : null;

        // Both a radio and a non-empty URL are required; for example, a radio whose
        // customSongServiceUrl is "" falls through to iTunes.
        if (radioController.getRadio() != null && !Strings.isNullOrEmpty(songServiceUrl)) {
           return createCustomSongApi(songServiceUrl, httpClient, builder);
        }

        return provideItunesApi(builder);
    }

    AlbumArtProvider createCustomSongApi(String url, OkHttpClient httpClient, Retrofit.Builder builder) {
        Uri uri = Uri.parse(url);

        String host = uri.getScheme() + "://" + uri.getHost();

        // Every request is sent to the configured path, with the configured query parameters added
        OkHttpClient customSongServiceHttpClient = httpClient.newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();

                    // encodedPath discards the path Retrofit derived from the interface method and
                    // substitutes the configured one, "/api/now" in the example.
                    HttpUrl.Builder newUrl = request.url()
                            .newBuilder()
                            .encodedPath(uri.getPath());

                    Set<String> queryParameterNames = uri.getQueryParameterNames();

                    // For a name repeated in the URL, only its first value is copied. Parameters
                    // are appended after any the request already carries, so key=1 added to
                    // ?term=x gives ?term=x&key=1.
                    for (String queryParameterName : queryParameterNames) {
                        String param = uri.getQueryParameter(queryParameterName);
                        newUrl.addQueryParameter(queryParameterName, param);
                    }

                    Request newRequest = request.newBuilder()
                            .url(newUrl.build())
                            .build();

                    return chain.proceed(newRequest);
                })
                .build();

        // Sets the intercepting client on the builder that was passed in, replacing the client it
        // held.
        Retrofit retrofit = builder.baseUrl(host)
                .client(customSongServiceHttpClient)
                .build();

        CustomArtResolver.CustomSongInfoApi customSongInfoApi = retrofit.create(CustomArtResolver.CustomSongInfoApi.class);

        return new CustomArtResolver(customSongInfoApi);
    }

    AlbumArtProvider provideItunesApi(Retrofit.Builder builder) {
        // The same kind of builder, pointed at the iTunes host, backs the search interface.
        Retrofit retrofit = builder.baseUrl("https://itunes.apple.com/").build();

        return new ITunesArtResolver(retrofit.create(ITunesArtResolver.ITunesSearchApi.class));
    }

    AlbumArtModelLoader.AlbumArtLoaderFactory provideAlbumArtLoaderFactory(AlbumArtProvider albumArtProvider) {
        // Uses its own client with BASIC logging rather than the shared one, so image downloads do
        // not carry interceptors added to that client.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();

        return new AlbumArtModelLoader.AlbumArtLoaderFactory(albumArtProvider, httpClient.newBuilder().build());
    }

    AmazonApi provideAmazonApi(OkHttpClient httpClient, AmazonRequestSigner amazonRequestSigner) {
        // The signer runs as an interceptor, so every Amazon request passes through it before
        // being sent; the shared client itself is left unchanged.
        OkHttpClient newHttpClient = httpClient.newBuilder()
                .addInterceptor(amazonRequestSigner)
                .build();

        // A fresh builder with the SimpleXml converter, so Amazon responses are parsed as XML
        // rather than through Gson.
        Retrofit retrofit = new Retrofit.Builder().
                client(newHttpClient).
                baseUrl("http://webservices.amazon.com/")
                .addConverterFactory(SimpleXmlConverterFactory.create()).
                build();

        return retrofit.create(AmazonApi.class);
    }

    AmazonRequestSigner provideAwsCredentials(Context context) {
        // The three values are read from string resources each time this runs.
        return new AmazonRequestSigner(context.getString(R.string.aws_associate_tag), context.getString(R.string.aws_access_key), context.getString(R.string.aws_secret));
    }
}
