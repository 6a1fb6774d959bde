// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_VOLUME = 1;

    final ExtractorSampleSource source;

    /**
     * Ignores the selector and decodes or plays nothing.
     */
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }
}
