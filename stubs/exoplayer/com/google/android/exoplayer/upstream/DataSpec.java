// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

public class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
