/*
 * Holds an artist and a title parsed from a single "artist - title" string, and checks whether
 * each parsed part looks usable.
 */
package com.lorlara.domain;

import android.text.TextUtils;

import java.io.Serializable;

public class Song implements Serializable {

    public static final String ARTIST_TITLE_SEPARATOR = " - ";

    public String artist;
    public String title;

    public static Song fromSongData(String songData) {
        Song song = new Song();
        song.parseSongData(songData);
        return song;
    }

    /**
     * The string is split on " - ", so "A - B - C" gives artist A and title C and drops the middle
     * tokens. With no separator the whole string becomes the title, and null or empty input is
     * stored as the title unchanged.
     */
    public void parseSongData(String songData) {
        if (!TextUtils.isEmpty(songData)) {
            String[] tokens = songData.split(ARTIST_TITLE_SEPARATOR);
            if (tokens.length == 1) {
                title = songData;
            } else {
                artist = tokens[0];
                title = tokens[tokens.length - 1];
            }
        } else {
            title = songData;
        }
    }

    public boolean isTitleValid() {
        return !TextUtils.isEmpty(title) && (!title.equals("\"") && !title.equals("-") && !title.equals("&"));
    }

    /**
     * A valid artist needs at least two characters.
     */
    public boolean isArtistValid() {
        return !TextUtils.isEmpty(artist) && artist.length() > 1;
    }
}
