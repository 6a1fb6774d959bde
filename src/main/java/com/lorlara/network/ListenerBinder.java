package com.lorlara.network;

/**
 * Sets the album art loader factory on the Glide module.
 */
public final class ListenerBinder {

    /**
     * Overwrites any factory already set; passing null clears it.
     */
    public static void setAlbumArtLoaderFactory(GlideModule module, AlbumArtModelLoader.AlbumArtLoaderFactory factory) {
        module.albumArtLoaderFactory = factory;
    }
}
