/*
 * List row for stations, whose image request passes the station to the loader's loadStation call.
 */
package com.lorlara.app.widget;

import android.content.Context;

import com.lorlara.domain.Station;
import com.lorlara.network.AlbumArtLoader2;

public class StationListRow extends ListRow<Station> {
    public StationListRow(Context context) {
        super(context);
    }

    @Override
    protected void loadImage(AlbumArtLoader2 imageLoader, Station data) {
        imageLoader.loadStation(data);
    }
}
