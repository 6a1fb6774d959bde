// Stand-in for the media player (not the real library): a player with no audio device.
package com.google.android.exoplayer;

public abstract class TrackRenderer {
}
