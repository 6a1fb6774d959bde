/*
 * Hands the whole radio configuration to Gson's field reflection through a private subclass and
 * adds no steps of its own.
 */
package com.lorlara.domain.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.lorlara.domain.Radio;

import java.lang.reflect.Type;

public class RadioConfigurationDeserializer implements JsonDeserializer<Radio> {

    @Override
    public Radio deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, NetworkRadio.class);
    }

    /**
     * An empty subclass whose only job is to be a type distinct from Radio, so the delegate call
     * does not reach this deserializer again.
     */
    private static class NetworkRadio extends Radio { }
}
