// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {
    /**
     * The size is ignored and nothing is allocated.
     */
    public DefaultAllocator(int individualAllocationSize) {
    }
}
