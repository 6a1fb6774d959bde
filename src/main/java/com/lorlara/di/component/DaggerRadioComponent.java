/*
 * Builds the app's object graph by hand and pushes it into Android components. initialize chains
 * factories from the two modules and wraps most of them in DoubleCheck, so each hands out one
 * instance for the component's life. The application Context feeds Gson, then preference storage,
 * then the RadioController, and those feed the album-art, notifier and network clients. The inject
 * overloads then set fields on activities, fragments, the playback service, the media receiver and
 * the Glide module through static injector helpers. AlbumArtLoader2 and StreamErrorDialog are
 * created anew at injection time, while memoized objects such as the RadioController are shared by
 * every target that takes them.
 */
package com.lorlara.di.component;

import android.content.Context;

import com.lorlara.app.BaseActivityInjector;
import com.lorlara.app.ContactFragment;
import com.lorlara.app.ContactFragmentInjector;
import com.lorlara.app.LastPlayedFragment;
import com.lorlara.app.LastPlayedFragmentInjector;
import com.lorlara.app.MainActivity;
import com.lorlara.app.MainActivityInjector;
import com.lorlara.app.MiniPlayerFragment;
import com.lorlara.app.MiniPlayerFragmentInjector;
import com.lorlara.app.SplashActivity;
import com.lorlara.app.SplashActivityInjector;
import com.lorlara.app.StationChooserFragment;
import com.lorlara.app.StationChooserFragmentInjector;
import com.lorlara.app.StationFragment;
import com.lorlara.app.StationFragmentInjector;
import com.lorlara.di.module.ContextServiceFactory;
import com.lorlara.di.module.NetworkApiFactory;
import com.lorlara.di.module.OkHttpClientFactory;
import com.lorlara.di.module.ProvideAmazonServiceFactory;
import com.lorlara.di.module.ProvideAwsCredentialsFactory;
import com.lorlara.di.module.ProvideContextFactory;
import com.lorlara.di.module.ProvideEventBusFactory;
import com.lorlara.di.module.ProvideItunesServiceFactory;
import com.lorlara.di.module.ProvidePlayerFactory;
import com.lorlara.di.module.ProvideRadioServiceFactory;
import com.lorlara.di.module.ProvideSongServiceFactory;
import com.lorlara.di.module.ProvideStorageFactory;
import com.lorlara.di.module.RetrofitBuilderFactory;
import com.lorlara.di.module.SongRepositoryFactory;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.network.AlbumArtModelLoader;
import com.lorlara.network.AmazonRequestSigner;
import com.lorlara.network.GlideModule;
import com.lorlara.network.ListenerBinder;
import com.lorlara.network.artwork.AlbumArtProvider;
import com.lorlara.network.artwork.AmazonApi;
import com.lorlara.network.artwork.NetworkApi;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.radio.MediaIntentReceiver;
import com.lorlara.radio.PlaybackNotifier;
import com.lorlara.radio.PlaybackService;
import com.lorlara.radio.PlaybackServiceAccessor;
import com.lorlara.radio.RadioController;
import com.lorlara.radio.ReceiverAccessor;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class DaggerRadioComponent implements ActivityInjector {
  /**
   * Read only after construction, by songService() and the StreamErrorDialog calls; initialize
   * assigns it late and reads builder.appModule itself instead.
   */
  private com.lorlara.di.module.AppModule appModule;

  /**
   * Memoized application Context; nearly every later provider depends on it, so it is assigned
   * first.
   */
  private Provider<Context> contextProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Gson> gsonProvider;

  private RetrofitBuilderFactory retrofitBuilderFactory;

  private Provider<PrefStorage> prefStorageProvider;

  /**
   * Memoized, so every target that receives a radio manager or controller, and every loader and
   * notifier built here, gets the same RadioController object.
   */
  private Provider<RadioController> radioControllerProvider;

  /**
   * Memoized: whatever the song repository factory returns on its first get() is reused for the
   * component's whole life.
   */
  private Provider<AlbumArtProvider> songRepositoryProvider;

  private Provider<AlbumArtModelLoader.AlbumArtLoaderFactory> albumArtLoaderFactoryProvider;

  private ProvideSongServiceFactory songServiceFactory;

  private Provider<PlaybackNotifier> playbackNotifierProvider;

  private Provider<NetworkApi> networkApiProvider;

  private Provider<AmazonRequestSigner> awsCredentialsProvider;

  private Provider<AmazonApi> amazonApiProvider;

  /**
   * Only Builder.build calls this, after checking that an AppModule is present.
   */
  private DaggerRadioComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new AlbumArtLoader2 on every call, because AppModule.provideSongService always
   * constructs one. A caller that calls this twice gets two separate loaders.
   */
  private AlbumArtLoader2 songService() {
    return ProvideSongServiceFactory.provideSongService(appModule, contextProvider.get(),
        radioControllerProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck runs the wrapped factory on the first get() and returns that cached result on
    // later calls, with locking so that concurrent first calls still build only one value.
    this.contextProvider = DoubleCheck.provider(ProvideContextFactory.create(builder.appModule));

    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.networkModule));

    // Each provider is created from fields already assigned above, so this order matters: moving a
    // line before the provider it reads would pass null into the factory and fail on its first
    // get().
    this.gsonProvider =
        DoubleCheck.provider(
            ContextServiceFactory.create(builder.networkModule, contextProvider));

    // Stored without the DoubleCheck.provider call, unlike most providers here.
    this.retrofitBuilderFactory =
        RetrofitBuilderFactory.create(
            builder.networkModule, okHttpClientProvider, gsonProvider);

    this.prefStorageProvider =
        DoubleCheck.provider(
            ProvideStorageFactory.create(
                builder.appModule, contextProvider, gsonProvider));

    // The dependency chain here runs Context, then Gson, then PrefStorage, then RadioController;
    // the same PrefStorage instance goes to the controller and to the playback service.
    this.radioControllerProvider =
        DoubleCheck.provider(
            ProvidePlayerFactory.create(
                builder.appModule, contextProvider, prefStorageProvider));

    this.songRepositoryProvider =
        DoubleCheck.provider(
            SongRepositoryFactory.create(
                builder.networkModule,
                contextProvider,
                okHttpClientProvider,
                retrofitBuilderFactory,
                radioControllerProvider));

    this.albumArtLoaderFactoryProvider =
        DoubleCheck.provider(
            ProvideItunesServiceFactory.create(
                builder.networkModule, songRepositoryProvider));

    // Stored without DoubleCheck.provider. It goes to the notifier and to two fragments as a
    // provider, and each get() builds a new AlbumArtLoader2.
    this.songServiceFactory =
        ProvideSongServiceFactory.create(builder.appModule, contextProvider, radioControllerProvider);

    // Because this is memoized, songServiceFactory.get() runs only once for it, so the notifier
    // keeps a single loader.
    this.playbackNotifierProvider =
        DoubleCheck.provider(
            ProvideRadioServiceFactory.create(
                builder.appModule, contextProvider, radioControllerProvider, songServiceFactory));

    // Built from the unmemoized Retrofit builder factory, but the resulting NetworkApi is cached.
    this.networkApiProvider =
        DoubleCheck.provider(NetworkApiFactory.create(builder.networkModule, retrofitBuilderFactory));

    this.appModule = builder.appModule;

    this.awsCredentialsProvider =
        DoubleCheck.provider(ProvideAwsCredentialsFactory.create(
            builder.networkModule, contextProvider));

    // The Amazon API shares the memoized OkHttpClient and the single request signer.
    this.amazonApiProvider =
        DoubleCheck.provider(ProvideAmazonServiceFactory.create(
            builder.networkModule, okHttpClientProvider, awsCredentialsProvider));
  }

  /**
   * Each inject overload forwards to a private helper that sets the target's dependencies through
   * static injector methods, and the helper's return value is dropped. A target must be injected
   * before it reads those fields.
   */
  @Override
  public void inject(GlideModule glideModule) {
    injectGlideModule(glideModule);
  }

  @Override
  public void inject(PlaybackService playbackService) {
    injectPlaybackService(playbackService);
  }

  @Override
  public void inject(MediaIntentReceiver mediaIntentReceiver) {
    injectMediaReceiver(mediaIntentReceiver);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(StationChooserFragment stationChooserFragment) {
    injectStationChooserFragment(stationChooserFragment);
  }

  @Override
  public void inject(StationFragment stationFragment) {
    injectStationFragment(stationFragment);
  }

  @Override
  public void inject(LastPlayedFragment lastPlayedFragment) {
    injectLastPlayedFragment(lastPlayedFragment);
  }

  @Override
  public void inject(ContactFragment contactFragment) {
    injectContactFragment(contactFragment);
  }

  @Override
  public void inject(MiniPlayerFragment miniPlayerFragment) {
    injectMiniPlayerFragment(miniPlayerFragment);
  }

  private GlideModule injectGlideModule(GlideModule instance) {
    // Hands the Glide module the single memoized loader factory; the first get() anywhere builds
    // it from the song repository provider.
    ListenerBinder.setAlbumArtLoaderFactory(instance, albumArtLoaderFactoryProvider.get());
    return instance;
  }

  private PlaybackService injectPlaybackService(PlaybackService instance) {
    // The first notifier get() also asks songServiceFactory for one AlbumArtLoader2.
    PlaybackServiceAccessor.setSettings(instance, prefStorageProvider.get());
    PlaybackServiceAccessor.setNotifier(instance, playbackNotifierProvider.get());
    return instance;
  }

  private MediaIntentReceiver injectMediaReceiver(MediaIntentReceiver instance) {
    ReceiverAccessor.setController(instance, radioControllerProvider.get());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    BaseActivityInjector.injectRadioManager(instance, radioControllerProvider.get());
    // The first NetworkApi get() builds its Retrofit instance; later injections reuse it.
    SplashActivityInjector.injectRadioService(instance, networkApiProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivityInjector.injectRadioManager(instance, radioControllerProvider.get());
    MainActivityInjector.injectPreferences(instance, prefStorageProvider.get());
    // The activity receives a fresh AlbumArtLoader2 from songService(), not one from
    // songServiceFactory.
    MainActivityInjector.injectImageLoader(instance, songService());
    return instance;
  }

  private StationChooserFragment injectStationChooserFragment(StationChooserFragment instance) {
    StationChooserFragmentInjector.injectRadioManager(instance,
        radioControllerProvider.get());
    // Passes the unmemoized factory as a provider, so the fragment creates a new loader each time
    // it calls get().
    StationChooserFragmentInjector.injectImageLoaderProvider(instance, songServiceFactory);
    return instance;
  }

  private StationFragment injectStationFragment(StationFragment instance) {
    StationFragmentInjector.injectRadioManager(instance, radioControllerProvider.get());
    // Two songService() calls give the foreground and background loaders separate AlbumArtLoader2
    // objects.
    StationFragmentInjector.injectImageLoader(instance, songService());
    StationFragmentInjector.injectBackgroundImageLoader(instance, songService());
    // A new StreamErrorDialog for each injection, so two fragments never share one.
    StationFragmentInjector.injectErrorDialog(instance, ProvideEventBusFactory.create(appModule));
    return instance;
  }

  private LastPlayedFragment injectLastPlayedFragment(LastPlayedFragment instance) {
    LastPlayedFragmentInjector.injectRadioManager(instance, radioControllerProvider.get());
    // The image loader provider is the factory itself, so each get() builds a new AlbumArtLoader2.
    LastPlayedFragmentInjector.injectNetworkApi(instance, networkApiProvider.get());
    // The first get() here also builds the request signer from string resources.
    LastPlayedFragmentInjector.injectSongSearchApi(instance, amazonApiProvider.get());
    LastPlayedFragmentInjector.injectImageLoaderProvider(instance, songServiceFactory);
    return instance;
  }

  private ContactFragment injectContactFragment(ContactFragment instance) {
    // ContactFragment needs only the shared controller.
    ContactFragmentInjector.injectRadioManager(instance, radioControllerProvider.get());
    return instance;
  }

  private MiniPlayerFragment injectMiniPlayerFragment(MiniPlayerFragment instance) {
    MiniPlayerFragmentInjector.injectRadioManager(instance, radioControllerProvider.get());
    // As in StationFragment, the background and image loaders are two distinct instances.
    MiniPlayerFragmentInjector.injectBackgroundLoader(instance, songService());
    MiniPlayerFragmentInjector.injectImageLoader(instance, songService());
    MiniPlayerFragmentInjector.injectErrorDialog(instance, ProvideEventBusFactory.create(appModule));
    return instance;
  }

  /**
   * Collects the two modules; the setters may be called in any order before build().
   */
  public static final class Builder {
    private com.lorlara.di.module.AppModule appModule;

    private com.lorlara.di.module.NetworkModule networkModule;

    private Builder() {}

    public ActivityInjector build() {
      // AppModule has no default, so building without it throws IllegalStateException naming the
      // module class.
      if (appModule == null) {
        throw new IllegalStateException(com.lorlara.di.module.AppModule.class.getCanonicalName() + " must be set");
      }
      // A missing NetworkModule is replaced by a new one, whereas passing null to networkModule()
      // fails at once.
      if (networkModule == null) {
        this.networkModule = new com.lorlara.di.module.NetworkModule();
      }
      return new DaggerRadioComponent(this);
    }

    public Builder appModule(com.lorlara.di.module.AppModule appModule) {
      // Rejects null with NullPointerException; a second call replaces the earlier module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(com.lorlara.di.module.NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
