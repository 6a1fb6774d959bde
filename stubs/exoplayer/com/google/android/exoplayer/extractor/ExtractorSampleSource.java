// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public class ExtractorSampleSource {
    public final Uri uri;
    public final DataSource dataSource;

    /**
     * The allocator and buffer size are ignored, and nothing is buffered.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }
}
