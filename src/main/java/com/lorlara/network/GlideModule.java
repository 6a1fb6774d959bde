/*
 * Plugs the album art loader into Glide. When Glide sets itself up it calls registerComponents,
 * which first injects this module's factory field and then maps AlbumArtRequest models to
 * InputStream data through that factory.
 */
package com.lorlara.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.lorlara.app.RadioApplication;
import com.lorlara.domain.request.AlbumArtRequest;

import java.io.InputStream;

/**
 * Lets Glide load AlbumArtRequest models.
 */
public class GlideModule implements com.bumptech.glide.module.GlideModule {

    /**
     * Stays null until the inject call in registerComponents fills it.
     */
    AlbumArtModelLoader.AlbumArtLoaderFactory albumArtLoaderFactory;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        ((RadioApplication) context.getApplicationContext()).getActivityInjector().inject(this);
        // Needs the application to be RadioApplication for the cast above, and the factory
        // injected before it is registered here.
        glide.register(AlbumArtRequest.class, InputStream.class, albumArtLoaderFactory);
    }
}
