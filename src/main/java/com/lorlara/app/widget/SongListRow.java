/*
 * List row for songs, whose image request asks the loader for the song's album-art thumbnail.
 */
package com.lorlara.app.widget;

import android.content.Context;

import com.lorlara.domain.Song;
import com.lorlara.network.AlbumArtLoader2;

public class SongListRow extends ListRow<Song> {
    public SongListRow(Context context) {
        super(context);
    }

    @Override
    protected void loadImage(AlbumArtLoader2 imageLoader, Song data) {
        imageLoader.loadAlbumArtThumbnail(data);
    }
}
