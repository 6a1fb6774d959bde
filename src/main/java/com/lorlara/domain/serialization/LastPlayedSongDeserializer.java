/*
 * Reads a last-played entry in two stages: Gson's field reflection fills the stored fields, then
 * parseSongData derives further fields from the song field.
 */
package com.lorlara.domain.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lorlara.domain.LastPlayedSong;

import java.lang.reflect.Type;

public class LastPlayedSongDeserializer implements JsonDeserializer<LastPlayedSong> {

    /**
     * Fills artist and title from the "Artist - Title" song text.
     */
    @Override
    public LastPlayedSong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Asking for the private subclass instead of LastPlayedSong keeps Gson from routing back
        // to a deserializer registered for LastPlayedSong, which would recurse forever.
        LastPlayedSong song = context.deserialize(json, NetworkLastPlayedSong.class);
        song.parseSongData(song.song);
        return song;
    }

    private static class NetworkLastPlayedSong extends LastPlayedSong { }
}
