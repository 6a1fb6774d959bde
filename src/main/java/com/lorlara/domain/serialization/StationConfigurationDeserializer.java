/*
 * Gson deserializer for Station. It fills a station by reflective field binding, then takes the
 * aspect-fill screen image flag from an app boolean resource when the JSON omits it. It needs an
 * Android Context to read that resource.
 */
package com.lorlara.domain.serialization;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorlara.domain.Station;
import com.prostreaming.hungjuryent.R;

import java.lang.reflect.Type;

public class StationConfigurationDeserializer implements JsonDeserializer<Station> {

    /**
     * Kept apart from the deserialize parameter of the same name, which is Gson's context; this
     * one reads app resources.
     */
    private final Context context;

    public StationConfigurationDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public Station deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Targets the private subclass so that Gson binds the fields reflectively. If this
        // deserializer is registered for Station, asking for Station here would call it again.
        Station station = context.deserialize(json, NetworkStation.class);
        // json must be a JsonObject; any other input throws ClassCastException. Only a missing property
        // takes the resource default.
        if (!((JsonObject) json).has("isStationScreenImageAspectFill")) {
            station.isStationScreenImageAspectFill = this.context.getResources().getBoolean(R.bool.radio_screen_image_aspect_fill);
        }
        return station;
    }

    private static class NetworkStation extends Station { }
}
