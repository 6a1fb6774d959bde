package com.lorlara.domain;

import com.b.b.a.b_2;

public class LastPlayedSong extends Song {

    public String time;
    public String song;

    /**
     * Equality and hash use only time and song; the artist and title inherited from Song are never
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LastPlayedSong)) return false;

        LastPlayedSong that = (LastPlayedSong) o;

        if (!b_2.a(time, that.time)) return false;
        return b_2.a(song, that.song);

    }

    @Override
    public int hashCode() {
        return b_2.a(new Object[]{time, song});
    }
}
