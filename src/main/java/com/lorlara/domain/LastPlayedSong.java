/*
 * Extends Song with time and song strings. Equality and hash code use only these two fields and
 * ignore the inherited artist and title.
 */
package com.lorlara.domain;

import com.google.common.base.Objects;

public class LastPlayedSong extends Song {

    public String time;
    public String song;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LastPlayedSong)) return false;

        LastPlayedSong that = (LastPlayedSong) o;

        if (!Objects.equal(time, that.time)) return false;
        return Objects.equal(song, that.song);

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(time, song);
    }
}
