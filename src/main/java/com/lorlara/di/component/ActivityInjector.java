/*
 * Declares one inject overload for each class that receives dependencies, so a caller picks its
 * overload by its own type and has its injected fields filled. RadioApplication holds the built
 * implementation.
 */
package com.lorlara.di.component;

import com.lorlara.app.ContactFragment;
import com.lorlara.app.LastPlayedFragment;
import com.lorlara.app.MainActivity;
import com.lorlara.app.MiniPlayerFragment;
import com.lorlara.app.SplashActivity;
import com.lorlara.app.StationChooserFragment;
import com.lorlara.app.StationFragment;
import com.lorlara.network.GlideModule;
import com.lorlara.radio.MediaIntentReceiver;
import com.lorlara.radio.PlaybackService;

public interface ActivityInjector {
    /**
     * GlideModule calls this from registerComponents before it reads albumArtLoaderFactory.
     */
    void inject(GlideModule glideModule);

    void inject(PlaybackService playbackService);

    void inject(MediaIntentReceiver mediaIntentReceiver);

    void inject(SplashActivity splashActivity);

    void inject(MainActivity mainActivity);

    void inject(StationChooserFragment stationChooserFragment);

    void inject(StationFragment stationFragment);

    void inject(LastPlayedFragment lastPlayedFragment);

    void inject(ContactFragment contactFragment);

    void inject(MiniPlayerFragment miniPlayerFragment);
}
