// Stand-in for ExoPlayer 2's PlaybackParameters: a parameter type of the event listener only.
package com.google.android.exoplayer2;

/**
 * Has no speed or pitch here.
 */
public final class PlaybackParameters {
}
