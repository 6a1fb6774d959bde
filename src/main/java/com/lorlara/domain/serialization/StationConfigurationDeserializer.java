package com.lorlara.domain.serialization;

import android.content.Context;

import com.b.c.j;
import com.b.c.k;
import com.b.c.l;
import com.b.c.o;
import com.b.c.p;
import com.lorlara.domain.Station;
import com.prostreaming.hungjuryent.R;

import java.lang.reflect.Type;

public class StationConfigurationDeserializer implements k<Station> {

    private final Context context;

    public StationConfigurationDeserializer(Context context) {
        this.context = context;
    }

    /**
     * The context parameter shadows the field, so resources must come from this.context.
     */
    @Override
    public Station deserialize(l json, Type typeOfT, j context) throws p {
        Station station = context.a(json, NetworkStation.class);
        // json must be an o; any other input throws ClassCastException. Only a missing property
        // takes the resource default.
        boolean containsPropAndroidIsStationScreenImageAspectFill = ((o) json).a("isStationScreenImageAspectFill");
        if (!containsPropAndroidIsStationScreenImageAspectFill) {
            station.isStationScreenImageAspectFill = this.context.getResources().getBoolean(R.bool.radio_screen_image_aspect_fill);
        }
        return station;
    }

    private static class NetworkStation extends Station { }
}
