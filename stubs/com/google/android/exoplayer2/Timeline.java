// Stand-in for ExoPlayer 2's Timeline: a parameter type of the event listener only.
package com.google.android.exoplayer2;

/**
 * Empty here, while ExoPlayer's Timeline is abstract, with windows and periods.
 */
public final class Timeline {
}
