/*
 * Abstract album art request keyed by size type and song. Two requests are equal when their type
 * and song match, whatever their concrete subclasses are.
 */
package com.lorlara.domain.request;

import com.google.common.base.Objects;
import com.lorlara.domain.Song;

public abstract class AlbumArtRequest {
    public final Type type;
    public final Song song;

    protected AlbumArtRequest(Type type, Song song) {
        this.type = type;
        this.song = song;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumArtRequest)) return false;

        AlbumArtRequest that = (AlbumArtRequest) o;

        if (type != that.type) return false;
        // Plain Song inherits Object.equals, so songs compare by identity unless they are
        // LastPlayedSong instances.
        return Objects.equal(song, that.song);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, song);
    }

    public enum Type {
        THUMBNAIL,
        LARGE
    }
}
