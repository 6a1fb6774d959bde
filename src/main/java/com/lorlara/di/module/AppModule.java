/*
 * Supplies the application-level objects and constructs a new one on every call, except the
 * Context, which is always the application passed to the constructor; whether a value is shared is
 * decided by the memoizing wrappers in the component.
 */
package com.lorlara.di.module;

import android.content.Context;

import com.lorlara.app.RadioApplication;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.radio.PlaybackNotifier;
import com.lorlara.radio.RadioController;
import com.google.gson.Gson;

public class AppModule {
    RadioApplication application;

    public AppModule(RadioApplication application) {
        this.application = application;
    }

    Context provideContext() {
        return application;
    }

    PrefStorage provideStorage(Context context, Gson gson) {
        return new PrefStorage(context, gson);
    }

    RadioController provideRadioPlayer(Context context, PrefStorage prefStorage) {
        return new RadioController(context, prefStorage);
    }

    /**
     * Receives its loader from the caller rather than building one, so the notifier's loader comes
     * from whatever provider feeds this method.
     */
    PlaybackNotifier providePlaybackNotifier(Context context, RadioController radioController, AlbumArtLoader2 imageLoader) {
        return new PlaybackNotifier(context, radioController, imageLoader);
    }

    AlbumArtLoader2 provideSongService(Context context, RadioController radioController) {
        return new AlbumArtLoader2(context, radioController);
    }

    StreamErrorDialog provideStreamErrorDialog() {
        return new StreamErrorDialog();
    }
}
