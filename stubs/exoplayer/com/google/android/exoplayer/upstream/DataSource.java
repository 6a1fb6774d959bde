// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface DataSource {
    long open(DataSpec dataSpec) throws IOException;
    // Returns -1 at the end of input.
    int read(byte[] buffer, int offset, int readLength) throws IOException;
    void close() throws IOException;
}
