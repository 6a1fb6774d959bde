/*
 * Album art request for a song, fixed to the THUMBNAIL type.
 */
package com.lorlara.domain.request;

import com.lorlara.domain.Song;

public class AlbumArtThumbnailRequest extends AlbumArtRequest {
    public AlbumArtThumbnailRequest(Song song) {
        super(Type.THUMBNAIL, song);
    }
}
