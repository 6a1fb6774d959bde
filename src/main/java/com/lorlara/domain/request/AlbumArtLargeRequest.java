/*
 * Album art request for a song, fixed to the LARGE type.
 */
package com.lorlara.domain.request;

import com.lorlara.domain.Song;

public class AlbumArtLargeRequest extends AlbumArtRequest {
    public AlbumArtLargeRequest(Song song) {
        super(Type.LARGE, song);
    }
}
